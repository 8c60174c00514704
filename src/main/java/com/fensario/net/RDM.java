/*
 * Integer failure codes 1000 to 1014, each distinct and consecutive, one per kind of unrecoverable
 * failure in request handling. They cover an HTTP 400, a socket timeout, a full or unavailable
 * storage card, WAP charge, redirect, refused connection, no route, illegal argument, unzip format
 * or missing file, unknown host, and general I/O, socket and security errors. Callers compare
 * against these constants by value.
 */
package com.fensario.net;

/**
 * 这个类是一系列"请求数据管理"中返回的错误码集合</P>
 * FAILCODE_* 是指发生了不可恢复的错误
 */
public class RDM {

	public static final int FAILCODE_HTTP_400 = 1000;
	public static final int FAILCODE_SOCKET_TIME_OUT = 1001; // socket time out
	public static final int FAILCODE_SDCARD_FULL = 1002; // sdcard is full
	public static final int FAILCODE_WAP_CHARGE = 1003; // wap
	public static final int FAILCODE_REDIRECT = 1004; // redirect
	public static final int FAILCODE_WAP_CONNECT_REFUSED = 1005; // connect
																	// failed
	public static final int FAILCODE_NO_ROUTE = 1006; // no route to host

	public static final int FAILCODE_ILLEGALARGUMENT = 1007; // ILLEGALARGUMENT
	                                                         // failed
	public static final int FAILCODE_UNZIP_FORMAT_ERROR = 1008;
	public static final int FAILCODE_UNZIP_NO_FILE = 1009;

	public static final int FAILCODE_UNKNOWHOST_ERROR = 1010;
	public static final int FAILCODE_COMMON_IO = 1011;
	public static final int FAILCODE_COMMON_SOCKETERROR = 1012;
	public static final int FAILCODE_COMMON_SECURITYEXCEPTION = 1013;
	public static final int FAILCODE_SDCARD_NOT_AVAIABLE = 1014;

		
}
