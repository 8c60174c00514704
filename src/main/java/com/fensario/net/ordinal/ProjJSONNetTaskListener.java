/*
 * Callback pair used by ProjProtocolJSONTask. It receives either an error with its exception, or
 * the body decoded to a String plus the entity content length.
 */
package com.fensario.net.ordinal;

public interface ProjJSONNetTaskListener{

	public void onConnectionError(ProjProtocolTask aTask, Exception exception);
	public void onConnectionRecieveData(ProjProtocolTask aTask, String aSource, long contentLength);
}
