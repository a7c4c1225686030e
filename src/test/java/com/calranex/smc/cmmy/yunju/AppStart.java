package com.calranex.smc.cmmy.yunju;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.apache.cordova.Config;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches MainActivity under Robolectric, prints the page it loaded
 * and the services that config.xml registers, then sends the call given as -Dcall="Service.action
 * [args]" through Cordova's JS bridge and prints what the bridge hands back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        App app = App.start();
        System.out.println("loaded: " + app.lastLoadedUrl());
        for (PluginEntry entry : Config.getPluginEntries()) {
            System.out.println("service: " + entry.service + " -> " + entry.pluginClass);
        }
        String call = System.getProperty("call", "").trim();
        if (call.isEmpty()) {
            return;
        }
        int dot = call.indexOf('.');
        int space = call.indexOf(' ');
        String service = call.substring(0, dot);
        String action = call.substring(dot + 1, space < 0 ? call.length() : space);
        String args = space < 0 ? "[]" : call.substring(space + 1).trim();
        System.out.println("call: " + service + "." + action + " " + args);
        App.Answer answer = app.answer(app.exec(service, action, args));
        Intent started = shadowOf(app.activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("opened: " + started.getComponent().getClassName());
        }
        System.out.println("answer: " + (answer == null ? "none yet" : answer));
    }
}
