/*
 * Shows one web page from a fixed address in a WebView, with JavaScript and automatic image
 * loading turned on and scrollbars drawn over the content.
 */
package com.syveza.shora_baghershahr;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Google_Chart_ViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google__chart__view);

        webView = findViewById(R.id.webview22);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);//Enable Javascript
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//Set the scrollBar style for webview

        // The address is absolute rather than built from MainActivity.baseUrl, so it does not
        // change when that base changes.
        String url = "https://council-app.example/app_files/council_route/test2.html";
        webView.loadUrl(url);
    }

}
