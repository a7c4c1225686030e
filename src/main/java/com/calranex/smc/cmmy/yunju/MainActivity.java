package com.calranex.smc.cmmy.yunju;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The activity that Android launches: Cordova's host, loading the start page set by
 * &lt;content src="index.html"/&gt; in res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        loadUrl(launchUrl);
    }
}
