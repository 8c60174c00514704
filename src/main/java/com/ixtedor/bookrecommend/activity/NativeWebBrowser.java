/*
 * Shows the URL from the "WEB_URL" extra in a platform WebView, with an OtherPageManager overlay
 * for the loading and network-error states. onCreate sets up the view and its client on the UI
 * thread. A worker thread then configures caching and reads the URL, and posts loadUrl back to the
 * UI thread. Each WebViewClient callback logs and then calls a public hook that subclasses can
 * override to replace the default handling, while the overlay updates still run.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.FlipActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.other.OtherPageManager;

public class NativeWebBrowser extends FlipActivity {
	protected OtherPageManager mOtherPageManager;
	private WebView mWebPage;
	private WebSettings mWebSettings;
	protected String mUrl;
	private static final String tag = "WebBrowser";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = LayoutInflater.from(this).inflate(R.layout.nativewebpage,
				null);
		setContentView(root);
		// Retrying from the error view shows the loading state again and reloads the current page.
		mOtherPageManager = new OtherPageManager(root, R.id.webpage) {
			@Override
			public void onNetErrorRetry(View v) {
				mOtherPageManager.showLoading();
				mWebPage.reload();
			}
		};

		// initWebview must run first because the worker thread below uses mWebSettings, which
		// initWebview assigns.
		initWebview();
		// initData runs before the posted loadUrl in the same thread, so mUrl is set by the time
		// the load runs.
		new Thread() {
			public void run() {
				initCache(mWebSettings, WebSettings.LOAD_NORMAL);
				initData();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadUrl(mUrl);
					}
				});

			};
		}.start();

	}

	protected WebView getWebView() {
		return mWebPage;
	}

	/**
	 * Runs on the worker thread; a subclass can override it to compute mUrl differently.
	 */
	protected void initData() {
		mUrl = getIntent().getStringExtra("WEB_URL");
	}

	private void initWebview() {
		mWebPage = (WebView) findViewById(R.id.webpage);
		mWebSettings = mWebPage.getSettings();
		mOtherPageManager.showLoading();
		// Downloads are not handled in the page; the URL is handed to any app that can view it.
		mWebPage.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mWebPage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d(tag,
						"shouldOverrideUrlLoading " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.d(tag,
						"onReceivedError " + description);
				if (!OnReceivedError(view, errorCode, description, failingUrl)) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
				// The error overlay is shown whether or not the hook handled the error.
				mOtherPageManager.showNetError();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.d(tag,
						"onPageStarted " + url);
				if (!OnPageStarted(view, url, favicon)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.d(tag,
						"onPageFinished " + url);
				if (!OnPageFinished(view, url)) {
					super.onPageFinished(view, url);
				}
				// Loading ends when the page finishes, regardless of what the hook returned.
				mOtherPageManager.hideLoading();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(
					WebView view, String url) {
				Logger.d(tag,
						"shouldInterceptRequest " + url);
				// A null from the hook falls back to the default response.
				WebResourceResponse response = ShouldInterceptRequest(view, url);
				if (response == null) {
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}
		});
	}

	/*
	 * 重载此函数return true 就不会调用 父类方法了
	 */
	public boolean OnReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Logger.d(tag,
				"onReceivedError " + description);
		return false;
	}

	public boolean OnPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.d(tag,
				"onPageStarted " + url);
		return false;
	}

	public boolean OnPageFinished(WebView view, String url) {
		Logger.d(tag,
				"onPageFinished " + url);
		return false;
	}

	/**
	 * A non-null response here is served instead of the network request; the default null lets
	 * loading proceed normally.
	 */
	public WebResourceResponse ShouldInterceptRequest(
			WebView view, String url) {
		Logger.d(tag,
				"shouldInterceptRequest " + url);
		return null;
	}

	/**
	 * Cache and database files go under the app's private "cache" and "storage" directories, and
	 * JavaScript is enabled for the pages. The size cap works out to 8,388,608 bytes.
	 */
	private void initCache(final WebSettings setting, int mode) {
		// 启用应用缓存
		setting.setAppCacheEnabled(true);
		// 启用DOM存储
		setting.setDomStorageEnabled(true);
		setting.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
		setting.setCacheMode(mode);// 设置缓冲的模式
		setting.setAppCachePath(getDir("cache", Context.MODE_PRIVATE)
				.getPath());// 设置缓冲路径
		setting.setDatabaseEnabled(true);
		setting.setDatabasePath(getDir("storage", Context.MODE_PRIVATE)
				.getPath());
		setting.setJavaScriptEnabled(true);
	}

	/**
	 * Calls made before the WebView exists are ignored.
	 */
	public void loadUrl(String url) {
		Logger.d(tag, "url = " + url);
		if (mWebPage != null)
			mWebPage.loadUrl(url);
	}

}
