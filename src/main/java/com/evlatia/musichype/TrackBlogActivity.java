/*
 * Shows a web page whose address comes from the starting intent's "url" extra, and sends every
 * link the user follows to another app. onCreate wires two clients to the view: the chrome client
 * drives the window progress bar, and the nested view client turns link taps into ACTION_VIEW
 * intents and logs load errors.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlatia.musichype.utils.AnalyticsUtils;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;

public class TrackBlogActivity extends Activity {
    private static final String CLASSTAG = TrackBlogActivity.class.getSimpleName();

    private String mBlogUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.blog_webview_layout);
        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/TrackBlogActivity");
        
        mBlogUrl = getIntent().getStringExtra("url");
        
        WebView blogWebView = (WebView) findViewById(R.id.blog_webview);
        
        /*************************************************************
         * Setup the webView to handle the onProgress event so we can
         * update the window title with the progress
         ************************************************************/
        final Activity activity = this;
        blogWebView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress) {
            // WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 45
            // percent becomes 4500.
            activity.setProgress(progress * 100);
          }
        });
        
        blogWebView.getSettings().setJavaScriptEnabled(true);
        blogWebView.setWebViewClient(new CustomWebViewClient());
        blogWebView.loadUrl(mBlogUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Returning true stops the WebView from navigating, so the page loaded in onCreate stays
         * shown while the tapped link opens in whatever app handles its URI.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intentBrowser = new Intent();
            intentBrowser.setAction(Intent.ACTION_VIEW);
            intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
            intentBrowser.setData(Uri.parse(url));
            startActivity(intentBrowser);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Default handling runs first, then only the code and description are logged; the
            // failing URL is not.
            super.onReceivedError(view, errorCode, description, failingUrl);
            CommonLog.e(CLASSTAG, "onReceivedError: " + errorCode + " - " + description);
        }
    }
}
