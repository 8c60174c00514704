/*
 * Writes debug output to logcat and appends selected messages to text files, with most paths gated
 * by Debug.isDebug. File writes are handed to one shared single-thread executor, so they leave the
 * caller's thread and land in the order they were submitted. The instance side buffers messages
 * per id until print dumps and drops them, and Debug(Object) logs an object's fields read through
 * ReflectionUtil.
 */
package com.fensario.net.utils;

import android.os.Environment;
import android.util.Log;

import com.fensario.net.NetLibInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {

	/**
	 * A single worker means appends never run concurrently, so two writes to one file cannot
	 * interleave; the Thread objects passed below serve only as Runnables and are never started.
	 */
	public static ExecutorService pool = Executors.newSingleThreadExecutor();

	public static void d(String tag, String log) {
		if (Debug.isDebug) {
			Log.d(tag, log);
		}
	}
	
	public static void stackTrace(String tag, String log){
		if (Debug.isDebug) {
			Log.d(tag, log + "\n  StackTrace :  \n" + getStackTrace());
		}
	}
	/**
	 * Appends to channle_d.txt without checking Debug.isDebug; the text gets no trailing newline,
	 * and any Throwable is printed rather than thrown.
	 */
	public static void LogChannle(final String log) {
		pool.execute(new Thread() {

			@Override
			public void run() {
				try {
					writetoLocal(log,"channle_d.txt");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

	}

	public static void d(String tag, final String log, boolean isWriteToLocal) {
		if (Debug.isDebug) {
			Log.d(tag, log);
			if (isWriteToLocal) {
				// Taken here on the caller's thread; inside the Thread below the name would mean
				// Thread.getStackTrace() of that never-started Thread.
				final String stackTrace = getStackTrace();
				pool.execute(new Thread() {
					@Override
					public void run() {
						writetoLocal(log + stackTrace);
					}
				});
			}
		}
	}

	public static void e(String tag, String log) {
		if (Debug.isDebug) {
			Log.e(tag, log);
		}
	}

	/**
	 * Logs at warning level, then queues the message plus a newline for statisticlogs.txt.
	 */
	public static void e(String tag, final String log, boolean isWriteToLocal) {

		if (Debug.isDebug) {
			Log.w(tag, log);
			if (isWriteToLocal) {
				pool.execute(new Thread() {
					@Override
					public void run() {
						writetoLocal(log + "\n");
					}
				});
			}
		}
	}

	/**
	 * A failed createNewFile is only printed, and the append-mode stream still tries to open the
	 * file; bytes use the platform default charset, and no error reaches the caller.
	 */
	private static void writetoLocal(String content) {

		String localFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/statisticlogs.txt";
		File localFile = new File(localFilePath);

		if (!localFile.exists()) {
			try {
				localFile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(localFile, true);
			out.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}
	
	private static void writetoLocal(String content,String filename) {

		// This variant writes in the app's own files directory rather than external storage.
		String localFilePath = NetLibInfo.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/"+filename;
		File localFile = new File(localFilePath);

		if (!localFile.exists()) {
			try {
				localFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(localFile, true);
			out.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String getStackTrace() { // 获得当前线程的调用栈
		int level = 30; // 显示行数
		int omit = 5; // 忽略行数
		Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
		StackTraceElement[] ste = ts.get(Thread.currentThread());
		StringBuffer sb = new StringBuffer("");
		// Frames before index 5 are skipped and collection stops after index 29, so a 12-frame
		// stack yields frames 5 to 11 (seven lines) and a deep stack at most 25.
		for (int i = 0; i < ste.length && i < level; i++) {
			if (i >= omit)
				sb.append(ste[i].toString()).append("\n");
		}

		return sb.toString();
	}

	public static final String LOGGER_TASK = "LOGGER_TASK";
	public static final String LOGGER_NATIVE = "LOGGER_NATIVE";

	/**
	 * The buffer belongs to each instance, so messages stored through one Logger object can be
	 * printed only through that same object.
	 */
	private Hashtable<String, ArrayList<String>> logcache = new Hashtable<String, ArrayList<String>>();

	/**
	 * Appends to the list for id, creating the list on first use; nothing is stored while
	 * debugging is off.
	 */
	public void Net(String id, String log) {
		if (Debug.isDebug) {
			ArrayList<String> list = logcache.get(id);

			if (list == null) {
				list = new ArrayList<String>();
				logcache.put(id, list);
			}

			list.add(log);
		}
	}

	/**
	 * Prints the buffered lines for id under tag netinfo in insertion order, then drops the entry,
	 * so a second call prints nothing.
	 */
	public void print(String id) {
		if (Debug.isDebug) {
			ArrayList<String> list = logcache.get(id);

			if (list != null) {
				for (String str : list) {
					Log.d("netinfo", str);
				}

				logcache.remove(id);
				list.clear();
			}
		}
	}
	
	/**
	 * Only fields declared on the object's own class are listed, not inherited ones, and an object
	 * with none logs nothing.
	 */
	public static void Debug (Object object){
		try {
			if (object != null) {
				List<String> propNames = ReflectionUtil
						.getAllPropertyNames(object);
				if (propNames != null && propNames.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (String propName : propNames) {
						Object o = ReflectionUtil.invokeGetterMethod(
								object, propName);
						sb.append(propName + ": " + (o != null ? o
								.toString() : "null"));
						sb.append("\n");
					}
					sb.append("-------------------------");
					sb.append("\n");
					// Logged under the object's class name; any exception is swallowed silently.
					d(object.getClass().getSimpleName(), sb.toString());
				}
			}
		} catch (Exception e) {
		}
	}
}
