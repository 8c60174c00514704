/*
 * Web page activity that opens a book either at a chapter for reading or at its catalogue, chosen
 * by the type extra. initData builds mUrl from the BookInfo extra and, in read mode, records the
 * book in history. While pages load, ShouldInterceptRequest checks each requested URL. A bare
 * numeric path under the book opens the reader page and closes this one, and the site's root
 * address closes it. A chapterId query value is saved to the book and to history.
 */
package com.ixtedor.bookrecommend.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fensario.net.utils.Logger;
import com.ixtedor.bookrecommend.dao.HistoryDao;
import com.ixtedor.bookrecommend.model.BookInfo;

public class CatalaguePageActivity extends NativeWebBrowser {

    private static final String tag = "readpage";
    /**
     * Values for the type extra; READ is also the default when the extra is missing.
     */
    private static final int READ = 1001;
    private static final int CATALAGUE = 1002;
    private BookInfo mBookInfo;
    // ShouldInterceptRequest runs off the UI thread, while finish() starts the slide animation.
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Always opens in catalogue mode.
     */
    public static void startCatalaguePage(BookInfo book, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("book", book);
        intent.putExtra("type", CATALAGUE);
        intent.setClass(activity, CatalaguePageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs mBookInfo set. Strips the book's path prefix and requires a non-empty, digits-only
     * rest. Example: prefix + "12345" leaves "12345" and matches; a URL without that prefix stays
     * whole and fails on its non-digits.
     */
    private boolean isGotoReadPage(String url) {
        String compareurl = url.replace("http://m.qidian.com/book/" + mBookInfo.id + "/", "");
        return !TextUtils.isEmpty(compareurl) && TextUtils.isDigitsOnly(compareurl);
    }

    @Override
    protected void initData() {
        mBookInfo = (BookInfo) getIntent().getSerializableExtra("book");
        int type = getIntent().getIntExtra("type", READ);
        if (mBookInfo != null) {
            if (type == READ) {
                mUrl = mBookInfo.firsturl;
                if (!TextUtils.isEmpty(mBookInfo.chapterId) && TextUtils.isDigitsOnly(mBookInfo.chapterId)) {
                    // Replaces the last path segment with the saved chapter id. Example: a first
                    // URL ending in /book/9/100 with chapterId 250 becomes /book/9/250.
                    int start = mUrl.lastIndexOf("/") + 1;
                    mUrl = mUrl.substring(0, start) + mBookInfo.chapterId;
                }
                HistoryDao.addToHistory(mBookInfo);
            } else if (type == CATALAGUE) {
                // The catalogue address is built from the book's resid, while isGotoReadPage
                // matches on its id.
                mUrl = "http://m.qidian.com/book/" + mBookInfo.resid + "/catalog";
            }
        }
    }

    public boolean OnReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        Logger.d(tag, "onReceivedError " + description);
        return false;
    }

    public boolean OnPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d(tag, "onPageStarted " + url);
        return false;
    }

    public boolean OnPageFinished(WebView view, String url) {
        Logger.d(tag, "onPageFinished " + url);
        // Reaching the site's root page closes this activity.
        if (url.equals("http://m.qidian.com/")) {
            finish();
        }
        return false;
    }

    public WebResourceResponse ShouldInterceptRequest(WebView view, String url) {
        Logger.d(tag, "shouldInterceptRequest " + url);
        // The reader is started first, then this activity is closed on the UI thread.
        if (isGotoReadPage(url)) {
            ReaderPageActivity.startReaderPage(mBookInfo, this);
            runOnUiThread(mFinish);
        }
        if (url.equals("http://m.qidian.com/")) {
            runOnUiThread(mFinish);
        }
        if (url.contains("chapterId=")) {
            // Everything after the last '=' becomes the chapter id. Example: "...?chapterId=77"
            // stores "77" and rewrites the history entry.
            int index = url.lastIndexOf("=");
            String chapterId = url.substring(index + 1);
            mBookInfo.chapterId = chapterId;
            HistoryDao.addToHistory(mBookInfo);
        }
        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Logs the request before starting it, such as the reader opened from a chapter link.
        Logger.d(tag, "startActivityForResult  " + intent.toString() + "   " + String.valueOf(options));
        super.startActivityForResult(intent, requestCode, options);
    }

}
