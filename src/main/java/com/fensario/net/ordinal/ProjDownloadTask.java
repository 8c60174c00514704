/*
 * Downloads one http URL to a local path. The bytes go first to a sibling .temp file, which is
 * renamed over the target once the stream ends. The constructor fixes the path, the URL, low
 * priority and the application context. setListener keeps the callback only through a weak
 * reference, so a listener with no other strong reference may be collected and never told. run
 * skips the network when the target already exists and counts that as success. It reports the
 * outcome through onDone from its finally block, except when the path or URL check fails up front.
 */
package com.fensario.net.ordinal;

import android.content.Context;
import android.text.TextUtils;

import com.fensario.net.FileUtils;
import com.fensario.net.NetLibInfo;
import com.fensario.net.http.Http;
import com.fensario.net.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * 下载任务类，通过url下载任意文件</p>
 * 下载done之后，需要显示到界面，使用{@link ProjDownloadTaskListener}</p>
 */
public class ProjDownloadTask extends ProjNetTask {

    public static final String TASKNAME = "ProjDownloadTask";

    /**
     * 下载结果的监听
     */
    private WeakReference<ProjDownloadTaskListener> mListenerWeakRef;
    private String downloadfilePath;
    /**
     * Application context captured at construction and passed to Http.prepareHttpConnection inside
     * run.
     */
    private Context mContext;

    /**
     * 构造函数
     * @param downloadPath 下载文件本地存储路径
     * @param downloadUrl 下载文件链接
     */
    public ProjDownloadTask(String downloadPath, String downloadUrl) {
        super();
        setPriority(ProjNetTask.PRIORITY_LOW);
        downloadfilePath = downloadPath;
        mUrl = downloadUrl;
        mContext = NetLibInfo.getInstance().getApplicationContext();
    }
    
    /**
     * 设置当下载结束的时候，你的回掉函数
     * @param l
     */
    public void setListener(ProjDownloadTaskListener l) {
        mListenerWeakRef = new WeakReference<ProjDownloadTaskListener>(l);
    }
    

    @Override
    public void run() {
        if (TextUtils.isEmpty(downloadfilePath) || TextUtils.isEmpty(mUrl) || !mUrl.toLowerCase().startsWith("http://")) {
            return;
        }
        boolean isSuccess = false;
        // 打开目标文件
        File f = null;
        InputStream ins = null;
        BufferedOutputStream bos = null;
        File temp = null;
        try {

            f = new File(downloadfilePath);
            // 目标文件不存在时才下载，先写入临时文件
            if (!f.exists()) {
                // The partial file is the target path plus .temp, so /x/a.png is written as
                // /x/a.png.temp. A leftover one from an earlier attempt is removed before writing.
                String temppath = downloadfilePath + ".temp";
                temp = new File(temppath);
                if (temp.exists()) {
                    temp.delete();
                }
                HttpURLConnection conn = Http.prepareHttpConnection(mUrl, null, mContext);
                if (conn == null) {
                    throw new IOException("Connection cannot be established to : " + mUrl);
                }
                // A 20 KB buffer is used. Each pass writes only the len bytes actually read, so a
                // short read of 700 bytes writes 700 bytes, not 20480.
                byte[] b = new byte[1024 * 20];
                ins = conn.getInputStream();
                FileUtils.createFile(temp);
                bos = new BufferedOutputStream(new FileOutputStream(temp));
                // 从网络中读取
                while (ins != null) {
                    int len = ins.read(b);
                    if (len == -1) {
                        break;
                    }
                    bos.write(b, 0, len);
                }
                // The target only gets its name after read has returned -1, so the existence check
                // at the top of a later run skips a finished download.
                temp.renameTo(f);
                isSuccess = true;

            } else {
                isSuccess = true;
            }
        } catch (Exception e) {
            isSuccess = false;
            if (f != null && f.exists()) {
                f.delete();
            }
            Logger.e("net", "ProjDownloadTask get Icon Failed" + e.toString());
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                    ins = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // After a successful rename the temp path no longer exists, so this removes only what
            // a failed or interrupted write left behind.
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            // The listener is called last, after both streams are closed and the temp file is
            // gone. It runs on whatever thread executed run.
            if (mListenerWeakRef != null) {
                ProjDownloadTaskListener listener = mListenerWeakRef.get();
              if(listener != null) listener.onDone(isSuccess);           
            }

        }

    }
}
