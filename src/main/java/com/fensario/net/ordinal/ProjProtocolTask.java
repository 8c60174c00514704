/*
 * A network task that form-encodes the pairs from getRequestNameParams and sends them to mUrl with
 * the method from getRequestMethod. GET puts the pairs in the query string, and any other method
 * puts them in the body. A 200 response is copied into a BasicHttpResponse whose entity wraps the
 * connection's stream, and onFinish hands that stream to the listener. Any other status, or any
 * exception, goes to onError. The connection is disconnected in finally once onFinish returns, so
 * the listener has to read the body inside its callback.
 */
package com.fensario.net.ordinal;

import com.fensario.net.NetLibInfo;
import com.fensario.net.http.Http;
import com.fensario.net.http.HttpResponseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议任务类：按getRequestMethod把getRequestNameParams发往mUrl，
 * 结果交给onFinish，失败交给onError
 */
public class ProjProtocolTask extends ProjNetTask {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialized task has no listener and its callbacks are skipped.
     */
    protected transient ProjNetTaskListener mNetListener;

    public ProjProtocolTask(ProjNetTaskListener listener) {
        super();
        mNetListener = listener;
    }

    public String getRequestMethod() {
        return "GET";
    }

    /**
     * Null means no parameters. Subclasses override this to send some.
     */
    public HashMap<String, String> getRequestNameParams() {
        return null;
    }

    public String getTaskKey() {
        // Labels the log lines of this task: the class name, a space, then the url.
        return getClass().getSimpleName() + " " + mUrl;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // 参数按map的顺序编码，GET时接在url后，其他方法时写入请求体
            StringBuilder params = new StringBuilder();
            HashMap<String, String> map = getRequestNameParams();
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // The first pair gets no "&". Keys and values are URL-encoded as UTF-8, so {q:
                    // "a b"} gives "q=a+b". A HashMap gives no fixed pair order. A null key or
                    // value makes URLEncoder throw, and the task ends in onError.
                    params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            boolean isGet = "GET".equalsIgnoreCase(getRequestMethod());
            String url = isGet && params.length() > 0 ? mUrl + (mUrl.contains("?") ? "&" : "?") + params : mUrl;
            logger.Net(getTaskKey(), getRequestMethod() + " " + url);
            conn = Http.prepareHttpConnection(url, Collections.singletonMap("Accept-Encoding", "gzip"),
                    NetLibInfo.getInstance().getApplicationContext());
            // The method was matched case-insensitively above, so it is upper-cased before being
            // set on the connection.
            conn.setRequestMethod(getRequestMethod().toUpperCase());
            if (!isGet) {
                // A body is sent only for methods other than GET, as a form-encoded UTF-8 string.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(params.toString().getBytes("UTF-8"));
                os.close();
            }
            // Any status but 200 becomes an HttpResponseException and goes to onError with its
            // code.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(code);
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The loop test skips the entry with a null key, which in getHeaderFields holds
                // the status line.
                for (int i = 0; header.getKey() != null && i < header.getValue().size(); i++) {
                    response.addHeader(header.getKey(), header.getValue().get(i));
                }
            }
            // getContentLength returns -1 when the server sends no length, and that value passes
            // through to the listener.
            response.setEntity(new InputStreamEntity(conn.getInputStream(), conn.getContentLength()));
            onFinish(response);
        } catch (Exception e) {
            logger.Net(getTaskKey(), "error " + e);
            // Also gets exceptions thrown by onFinish, including ones from the listener while it
            // reads.
            onError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            logger.print(getTaskKey());
        }
    }

    protected void onFinish(HttpResponse aResponse) throws Exception {
        if (mNetListener != null) {
            HttpEntity entity = aResponse.getEntity();
            mNetListener.onConnectionRecieveData(this, entity.getContent(), entity.getContentLength());
        }
    }

    /**
     * Hands an entity built elsewhere to the listener the same way onFinish does, with no
     * connection involved.
     */
    protected void onFakeFinish(HttpEntity aResponse) throws Exception {
        if (mNetListener != null) {
            mNetListener.onConnectionRecieveData(this, aResponse.getContent(), aResponse.getContentLength());
        }
    }

    protected void onError(Exception exception) {
        if (mNetListener != null) {
            mNetListener.onConnectionError(this, exception);
        }
    }
}
