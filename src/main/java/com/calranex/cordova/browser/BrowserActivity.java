/*
 * Builds its whole screen in code: a vertical LinearLayout holds a fixed-height button bar above a
 * WebView that takes the rest of the height. The bar's three buttons share its width equally and
 * act on the webView field. That field is assigned later in onCreate, but before any click can
 * arrive.
 */
package com.calranex.cordova.browser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * In-app browser for the "url" extra: a WebView under a bar of previous, next and close buttons.
 */
public class BrowserActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 49 dp is converted to pixels for this screen's density so the bar keeps the same
        // physical height; at density 2.0 it is 98 px.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, metrics);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#25BBB9"));
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        bar.addView(barButton("ic_action_previous_item", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only when there is history makes the button do nothing on the first
                // page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }));
        bar.addView(barButton("ic_action_next_item", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        }));
        bar.addView(barButton("ic_action_remove", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        layout.addView(bar);

        webView = new WebView(this);
        // Height 0 with weight 1 makes the WebView take whatever height the bar leaves.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen, so previous and next walk its own history.
        webView.setWebViewClient(new WebViewClient());
        // The address comes only from the launching Intent's url extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
        layout.addView(webView);

        setContentView(layout);
    }

    private ImageButton barButton(String drawableName, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        // Width 0 with weight 1 gives each of the three buttons a third of the bar.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        button.setBackgroundColor(Color.TRANSPARENT);
        // getIdentifier looks the drawable up by name in this app's package and returns 0 when no
        // drawable has that name.
        button.setImageResource(getResources().getIdentifier(drawableName, "drawable", getPackageName()));
        button.setOnClickListener(listener);
        return button;
    }
}
