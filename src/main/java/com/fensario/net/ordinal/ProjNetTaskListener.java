/*
 * Callback pair taking a ProjProtocolTask. It receives either an error with its exception, or the
 * raw response stream plus its content length.
 */
package com.fensario.net.ordinal;

import java.io.InputStream;

/**
 * {@link ProjProtocolTask}接口监听回掉
 *
 */
public interface ProjNetTaskListener {

    public void onConnectionError(ProjProtocolTask aTask, Exception exception);

    public void onConnectionRecieveData(ProjProtocolTask aTask, InputStream aSource, long contentLength);
}
