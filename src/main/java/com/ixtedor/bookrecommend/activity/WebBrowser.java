/*
 * Shows a web page in the com.tencent.smtt WebView, with the address taken from the "WEB_URL"
 * extra. onCreate inflates the layout, sets up an OtherPageManager overlay for the loading and
 * network-error states, and configures the WebView and its client. A worker thread then sets up
 * caching and reads the URL before posting loadUrl back to the UI thread. Each WebViewClient
 * callback logs and then calls an overridable hook (OnPageStarted, OnPageFinished,
 * OnReceivedError, ShouldInterceptRequest); a hook returning true, or a non-null response,
 * replaces the default handling. Subclasses can also override initData and getLoadingText.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.FlipActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.other.OtherPageManager;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebBrowser extends FlipActivity {
    private static final String tag = "WebBrowser";
    /**
     * Switches the view with id webpage between loading, network-error and page content.
     */
    protected OtherPageManager mOtherPageManager;
    protected String mUrl;
    private WebView mWebPage;
    private WebSettings mWebSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(R.layout.webpage, null);
        setContentView(root);
        mOtherPageManager = new OtherPageManager(root, R.id.webpage) {

            @Override
            public void onNetErrorRetry(View v) {
                // A retry shows the loading overlay again and reloads the current page.
                mOtherPageManager.showLoading();
                mWebPage.reload();
            }
        };
        // Must run before the worker thread starts, because initCache uses mWebSettings set here.
        initWebview();
        new Thread() {
            @Override
            public void run() {
                initCache(mWebSettings, WebSettings.LOAD_NORMAL);
                initData();
                // The URL is loaded on the UI thread, after initCache and initData have finished
                // on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(mUrl);
                    }
                });
            }
        }.start();
    }

    protected WebView getWebView() {
        return mWebPage;
    }

    /**
     * Runs on the worker thread, so overrides should only compute mUrl and not touch views.
     */
    protected void initData() {
        mUrl = getIntent().getStringExtra("WEB_URL");
    }

    protected String getLoadingText() {
        return "加载中...";
    }

    private void initWebview() {
        mWebPage = (WebView) findViewById(R.id.webpage);
        mWebSettings = mWebPage.getSettings();
        // The loading overlay shows until onPageFinished hides it or an error replaces it.
        mOtherPageManager.showLoading(getLoadingText());
        mWebPage.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the page; the URL goes out as an ACTION_VIEW Intent
                // for another app to open.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(tag, "shouldOverrideUrlLoading " + url);
                // Returning the default result leaves navigation to the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
                Logger.d(tag, "onReceivedError " + description);
                // The error overlay is shown whether or not the hook took over the default
                // handling.
                if(!OnReceivedError(view, errorCode, description, failingUrl))
                    super.onReceivedError(view, errorCode, description, failingUrl);
                mOtherPageManager.showNetError();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(tag, "onPageStarted " + url);
                if(!OnPageStarted(view, url, favicon))
                    super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(tag, "onPageFinished " + url);
                if(!OnPageFinished(view, url))
                    super.onPageFinished(view, url);
                mOtherPageManager.hideLoading();
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.d(tag, "shouldInterceptRequest " + url);
                // A null from the hook falls back to the default loading of the resource.
                WebResourceResponse result = ShouldInterceptRequest(view, url);
                if(result == null)
                    result = super.shouldInterceptRequest(view, url);
                return result;
            }
        });
    }

    /**
     * The default hooks only log and return false or null, so the superclass behaviour always runs
     * unless a subclass overrides them.
     */
    public boolean OnReceivedError(WebView view,int errorCode, String description, String failingUrl){
        Logger.d(tag, "onReceivedError " + description);
        return false;
    }

    public boolean OnPageStarted(WebView view, String url, Bitmap favicon){
        Logger.d(tag, "onPageStarted " + url);
        return false;
    }
    public boolean OnPageFinished(WebView view, String url){
        Logger.d(tag, "onPageFinished " + url);
        return false;
    }
    public WebResourceResponse ShouldInterceptRequest(WebView view, String url){
        Logger.d(tag, "shouldInterceptRequest " + url);
        return null;
    }

    /**
     * cacheMode is a WebSettings cache constant. The app cache is capped at 8 MB
     * (8,388,608 bytes).
     */
    private void initCache(WebSettings setting,int cacheMode) {
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setAppCacheMaxSize(1024 * 1024 * 8);
        setting.setCacheMode(cacheMode);
        // getDir creates the private directory if it is missing; the app cache and the database
        // storage use separate directories.
        String appCacheDir = getDir("cache", Context.MODE_PRIVATE).getPath();
        setting.setAppCachePath(appCacheDir);
        setting.setDatabaseEnabled(true);
        String dbCacheDir = getDir("storage", Context.MODE_PRIVATE).getPath();
        setting.setDatabasePath(dbCacheDir);
        // JavaScript is enabled here, before loadUrl is posted, so the first page already runs
        // scripts.
        setting.setJavaScriptEnabled(true);
    }

    public void loadUrl(String url) {
        Logger.d(tag, "url = " + url);
        // Calls before initWebview has set mWebPage are ignored.
        if (mWebPage != null)
            mWebPage.loadUrl(url);
    }

}
