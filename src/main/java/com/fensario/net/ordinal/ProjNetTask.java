/*
 * Base network task carrying a URL and an int priority from 1 (low) to 4 (immediately), defaulting
 * to 2. compareTo orders higher priority first. equals treats two tasks as equal when their URLs
 * match ignoring case, whatever their priorities.
 */
package com.fensario.net.ordinal;

import com.fensario.net.projtask.ProjTask;
import com.fensario.net.utils.Logger;

public class ProjNetTask extends ProjTask implements Comparable<ProjNetTask> {

    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_MID = 2;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_IMMEDIATELY = 4;
    /**
     * Subclasses that override getTaskName report their own name instead.
     */
    public static final String TASKNAME = "NetTask";
    private static final long serialVersionUID = 1L;
    protected String mUrl = "";
    private int mPriority = PRIORITY_MID;
    protected Logger logger = new Logger();

    @Override
    public String getTaskName() {
        return TASKNAME;
    }
    
    
	/**
	 * @return the mUrl
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * @param aUrl the mUrl to set
	 */
	public void setUrl(String aUrl) {
		mUrl = aUrl;
	}


	public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(ProjNetTask another) {
        if (this.getPriority() == another.getPriority()) {
            return 0;
        }
        // Higher priority sorts first. For example, this at HIGH (3) against LOW (1) gives -1, so
        // this task comes before the other.
        return this.getPriority() < another.getPriority() ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ProjNetTask)) {
            return false;
        }
        // This calls mUrl.equalsIgnoreCase, so mUrl must not be null here. It starts as an empty
        // string.
        if (!mUrl.equalsIgnoreCase(((ProjNetTask) o).getUrl())) {
            return false;
        }
        return true;

    }
    

}
