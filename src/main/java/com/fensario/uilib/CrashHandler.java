/*
 * Installs a process-wide handler for uncaught exceptions that appends the crash's stack trace to
 * a log file under the library's root path, then passes the crash on to the handler that was
 * installed before it. programStart has to run once, early, so that the earlier handler is
 * captured before this one replaces it. Until then, crashes never reach this class.
 * saveCrashInfoToFile and addDebugLog are static, so other code can also call them directly to
 * append text to the same log.
 */
package com.fensario.uilib;

import android.content.Context;

import com.fensario.net.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE;
	private static SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {

	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}

		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 */
	public void programStart(Context ctx) {
		// Captured before the swap so that uncaught exceptions can still be handed to the previous
		// handler after logging.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no earlier handler, nothing is logged: the process waits 3000 ms, then kills itself
		// and exits with status 10.
		if (mDefaultHandler != null) {
			saveCrashInfoToFile(ex);
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	public static void saveCrashInfoToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		CrashHandler.addDebugLog(TAG + "--------> error : " + ex.toString() + "  \n trace : " + result);
	}

	public static void addDebugLog(String log)
	{
		File file = FileUtils.getAccessFileOrCreate(UiLibInfo.getInstance().getRootPath() + "/crashlog.log");
		// Once the crash log grows past 512,000 bytes it is deleted, and this entry is written to
		// a file named error.e in the same folder instead.
		if (file != null && file.length() > 512 * 1000) {
			file.delete();
			file = FileUtils.getAccessFileOrCreate(UiLibInfo.getInstance().getRootPath() + "/error.e");
		}
		RandomAccessFile raf = null;
		try {
			StringBuffer sb = new StringBuffer();
			long time = System.currentTimeMillis();
			// Each entry is one line: the epoch milliseconds in brackets, then the time formatted
			// as yy/MM/dd HH:mm:ss, then the text.
			sb.append("[" + time + "]----");
			sb.append("[" + format.format(time) + "]");
			sb.append(log);
			sb.append("\n");
			raf = new RandomAccessFile(file, "rw");
			// Seeking to the current length appends the entry instead of overwriting earlier ones.
			raf.seek(raf.length());
			byte[] logdata = sb.toString().getBytes("UTF-8");
			raf.write(logdata);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
