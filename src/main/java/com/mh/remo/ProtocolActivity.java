/*
 * Shows a privacy-policy page in a WebView, choosing the page from config.lang: 1 for English, 3
 * for French, 4 for Italian, and any other value for German. Links that are followed load inside
 * the same WebView.
 */
package com.mh.remo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProtocolActivity extends Activity {

    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.protocol);

        mWebView = (WebView) findViewById(R.id.webView);


        String en = "http://www.company.example/privacy-policy.html";
        String de = "http://www.vendor.example/datenschutz.html";
        String fr = "http://www.vendor.example/politique-de-confidentialite.html";
        String it = "http://www.vendor.example/disposizioni-sulla-protezione-dei-dati.html";

        mWebView.setWebViewClient(new WebViewClient());
        // This client replaces the one set just above. Returning false lets the WebView load each
        // followed link itself.
        mWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        });

        mWebView.loadUrl((config.lang == 1) ? en : ((config.lang == 3) ? fr : (config.lang == 4) ? it : de));
    }

    public void OnBack(View v)
    {
        // Ends this activity, which removes it from the back stack.
        this.finish();
    }

}
