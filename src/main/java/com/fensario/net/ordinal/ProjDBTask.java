/*
 * Abstract ProjTask subtype whose getTaskName returns the fixed string ProjDBTask unless a
 * subclass overrides it.
 */
package com.fensario.net.ordinal;

import com.fensario.net.projtask.ProjTask;

public abstract class ProjDBTask extends ProjTask {

    public static final String TASKNAME = "ProjDBTask";

    @Override
    public String getTaskName() {
        return TASKNAME;
    }
    
}
