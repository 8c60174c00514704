/*
 * Reader screen built on WebBrowser that opens a book's web page either at its reading position or
 * with the chapter list shown, gated by a "showenterbook" flag in the remote config. initData
 * derives mUrl from the BookInfo in the intent and records the book in history. As the page
 * requests URLs carrying a chapterId, the latest chapter is saved back to history. Reaching a
 * fixed site root URL closes the screen, and the loading text comes from the config's "declare"
 * field.
 */
package com.ixtedor.bookrecommend.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.fensario.net.utils.Logger;
import com.ixtedor.bookrecommend.UserConfig;
import com.ixtedor.bookrecommend.dao.HistoryDao;
import com.ixtedor.bookrecommend.model.BookInfo;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class ReaderPageActivity extends WebBrowser {

	private BookInfo mBookInfo;
	private static final String tag = "readpage";

	private static final int READ = 1001;
	private static final int CATALAGUE = 1002;

	/**
	 * Starts only when the config's showenterbook is true; a missing flag, a false value or an
	 * unparsable config leaves the caller where it is.
	 */
	public static void startReaderPage(BookInfo book, Activity activity) {
		Intent i = new Intent();
		i.putExtra("book", book);
		i.putExtra("type", READ);
		i.setClass(activity, ReaderPageActivity.class);
		try {
			String config = UserConfig.getConfig();
			JSONObject obj = new JSONObject(config);
			if(null != obj){
				boolean showenterbook = obj.optBoolean("showenterbook");
				if (showenterbook) {
					activity.startActivity(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same gate as startReaderPage, but with type CATALAGUE so that initData appends the
	 * chapter-list fragment.
	 */
	public static void startCatalaguePage(BookInfo book, Activity activity) {
		Intent i = new Intent();
		i.putExtra("book", book);
		i.putExtra("type", CATALAGUE);
		i.setClass(activity, ReaderPageActivity.class);
		try {
			String config = UserConfig.getConfig();
			JSONObject obj = new JSONObject(config);
			if(null != obj){
				boolean showenterbook = obj.optBoolean("showenterbook");
				if (showenterbook) {
					activity.startActivity(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A parsed config always supplies its "declare" string, which is empty when absent; only a
	 * JSON failure falls back to the parent's text.
	 */
	@Override
	protected String getLoadingText() {
		try {
			String config = UserConfig.getConfig();
			JSONObject obj = new JSONObject(config);
			if(null != obj){
				return obj.optString("declare");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return super.getLoadingText();
	}

	/**
	 * Example: a firsturl ending "/123/456" with chapterId "789" becomes "/123/789", while an
	 * empty or non-numeric chapterId keeps firsturl. The catalogue type also appends
	 * "#&asideChapter". Both types add the book to history, and with no book in the intent mUrl is
	 * left unchanged.
	 */
	@Override
	protected void initData() {
		mBookInfo = (BookInfo) getIntent().getSerializableExtra("book");
		int type = getIntent().getIntExtra("type", READ);
		if (mBookInfo != null) {
			if (type == READ) {
				mUrl = mBookInfo.firsturl;
				if(!TextUtils.isEmpty(mBookInfo.chapterId) && TextUtils.isDigitsOnly(mBookInfo.chapterId)){
					int lastIndexOf = mUrl.lastIndexOf("/");
					mUrl = mUrl.substring(0, lastIndexOf+1)+mBookInfo.chapterId;
				}
				
				HistoryDao.addToHistory(mBookInfo);
			} else if (type == CATALAGUE) {
				mUrl = mBookInfo.firsturl;
				if(!TextUtils.isEmpty(mBookInfo.chapterId) && TextUtils.isDigitsOnly(mBookInfo.chapterId)){
					int lastIndexOf = mUrl.lastIndexOf("/");
					mUrl = mUrl.substring(0, lastIndexOf+1)+mBookInfo.chapterId;
				}
				mUrl += "#&asideChapter";
				HistoryDao.addToHistory(mBookInfo);
			}
		}
	}
	
	@Override
	public boolean OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.d(tag,
				"onReceivedError " + description);
		return false;
	}

	@Override
	public boolean OnPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.d(tag,
				"onPageStarted " + url);
		return false;
	}

	@Override
	public boolean OnPageFinished(WebView view, String url) {
		Logger.d(tag,
				"onPageFinished " + url);
		// Landing on the site root URL ends the reader.
		if(url.equals("http://m.qidian.com/")){
			this.finish();
		}
		return false;
	}

	@Override
	public WebResourceResponse ShouldInterceptRequest(WebView view, String url) {
		Logger.d(tag,
				"shouldInterceptRequest " + url);
		// This callback may arrive off the UI thread, so finishing is posted to it.
		if(url.equals("http://m.qidian.com/")){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ReaderPageActivity.this.finish();
				}
			});
		}
		// The text after the last '=' becomes the chapter; e.g. "...?chapterId=42" stores "42", so
		// history holds the latest requested chapter.
		if(url.contains("chapterId=")){
			int index = url.lastIndexOf("=");
			String chapterId = url.substring(index + 1);
			mBookInfo.chapterId=chapterId;
			HistoryDao.addToHistory(mBookInfo);
		}
		return null;
	}
	

	/**
	 * Logs the intent and options.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		Logger.d(tag,
				"startActivityForResult " +" " +intent.toString()+"   "+options);
	}
}
