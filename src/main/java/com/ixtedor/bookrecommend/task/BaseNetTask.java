/*
 * Common parent for the request tasks; it passes the listener to ProjProtocolJSONTask and adds
 * nothing else.
 */
package com.ixtedor.bookrecommend.task;

import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolJSONTask;

public class  BaseNetTask extends ProjProtocolJSONTask {
	
	public BaseNetTask(ProjJSONNetTaskListener l) {
		super(l);
	}

	
}
