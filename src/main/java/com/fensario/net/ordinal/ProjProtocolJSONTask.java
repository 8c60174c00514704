/*
 * Reads a protocol task's HTTP response as a string and hands it to a ProjJSONNetTaskListener.
 * onFinish logs every header, unwraps gzip bodies, converts the stream with Http.getString, and
 * passes the text with the entity length. onFakeFinish does the same from a bare entity, without
 * header logging or gzip handling. Read or decode failures in onFinish go to onError, which
 * forwards them to the listener. The listener is set in the constructor or replaced through
 * registerNetTaskListener. With none set, results and errors are dropped.
 */
package com.fensario.net.ordinal;

import com.fensario.net.http.Http;
import com.fensario.net.utils.Debug;
import com.fensario.net.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 协议任务类，把返回值直接解析为string(json)
 * 也可以自行继承然后重写onFinish方法来自定义处理
 */
public class ProjProtocolJSONTask extends ProjProtocolTask {

    /**
     * 结果监听
     */
    protected transient ProjJSONNetTaskListener mListener;
    private int mRefreshLoginTicketTimes = 0;

    public ProjProtocolJSONTask() {
        super(null);
    }

    public ProjProtocolJSONTask(ProjJSONNetTaskListener listener) {
        super(null);
        mListener = listener;
    }

    /**
     * 返回值结果监听类，可以在这里拿到执行结果
     * 
     * @param aListener
     */
    public void registerNetTaskListener(ProjJSONNetTaskListener aListener) {
        mListener = aListener;
    }

    @Override
    protected void onFinish(HttpResponse aResponse) throws Exception {

        logger.Net(
                getTaskKey(),
                getClass().getSimpleName() + " onFinish... : " + getTaskKey() + "   "
                        + System.currentTimeMillis());
        // Thread.interrupted clears the interrupt flag as it tests it. An interrupted worker only
        // logs here, and the listener hears nothing, neither data nor error.
        if (Thread.interrupted()) {
            Logger.e("thread interrupted", "on finish" + "   " + System.currentTimeMillis());
        } else {
            InputStream is = null;
            HttpEntity enti = aResponse.getEntity();
            Header header = aResponse.getFirstHeader("Content-Encoding");
            // The content stream is fetched before the try, so an exception from getContent leaves
            // onFinish by throwing rather than through onError.
            InputStream instream = aResponse.getEntity().getContent();
            // getContentLength is negative when the length is unknown, for example on chunked
            // replies, and the listener gets that value as it is. For gzip bodies it is the
            // compressed size, not the length of the decoded string.
            long contentlenth = enti.getContentLength();
            try {
                StringBuffer headerstring = new StringBuffer();
                Header[] headers = aResponse.getAllHeaders();

                headerstring.append(" response header : { ").append("\n");

                // Each header becomes one line holding its name and value. The whole block,
                // wrapped in braces, is logged as a single entry under the task key.
                for (int i = 0; headers != null && i < headers.length; i++) {
                    headerstring.append("  " + headers[i].getName()).append(
                            "  " + headers[i].getValue()).append("\n");
                }
                headerstring.append("                   } ").append("\n");
                logger.Net(
                        getTaskKey(),
                            headerstring.toString());

                // The body is unwrapped only for gzip; any other encoding is passed through as it
                // is. is holds the raw stream first, so finally closes it even when the gzip
                // wrapper cannot be made.
                is = instream;
                if (header != null
                        && header.getValue().equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(instream);
                }
                String jsonStr = Http.getString(is);
                // The decoded body is logged only when Debug.isShowResult is true. The headers
                // above are logged either way.
                if (Debug.isShowResult) {
                    logger.Net(getTaskKey(),
                            new StringBuilder("Result ").append(jsonStr).toString());
                }
                if (mListener != null) {
                    // The listener runs inside the try, so an exception thrown by its own
                    // onConnectionRecieveData is caught below and reported again through onError.
                    mListener.onConnectionRecieveData(this, jsonStr, contentlenth);
                }
            } catch (Exception e) {
                logger.Net(
                        getTaskKey(),
                        new StringBuilder().append(e).append(" ")
                                .append(System.currentTimeMillis()).toString());
                e.printStackTrace();
                // A body that cannot be read or decoded is a failed request for the listener.
                onError(e);
            } finally {
                // Closing is also closes instream when is is the gzip wrapper, because
                // GZIPInputStream closes the stream it wraps.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
    }

    @Override
    protected void onFakeFinish(HttpEntity aResponse) throws Exception {
        Logger.d(
                "netinfo",
                getClass().getSimpleName() + " onFinish... : " + getTaskKey() + "   "
                        + System.currentTimeMillis());
        if (Thread.interrupted()) {
            Logger.d("thread interrupted", "on finish" + "  " + System.currentTimeMillis());
        } else {
            InputStream is = null;
            Logger.d("netinfo", "before getEntity " + System.currentTimeMillis());
            HttpEntity enti = aResponse;
            long contentlenth = -1;
            try {
                is = enti.getContent();
                contentlenth = enti.getContentLength();
                Logger.d("netinfo", "after getEntity " + System.currentTimeMillis());
                if (mListener != null) {
                    mListener.onConnectionRecieveData(this, Http.getString(is), contentlenth);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
    }

    @Override
    protected void onError(Exception exception) {
        if (mListener != null) {
            mListener.onConnectionError(this, exception);
        }
        // This check runs after the listener call and clears the interrupt flag, so code that runs
        // after onError no longer sees the thread as interrupted.
        if (Thread.interrupted()) {
            Logger.e("thread interrupted", "on error");
        }

    }

}
