/*
 * Concrete ProjTask subtype whose getTaskName returns the fixed name IO.
 */
package com.fensario.net.ordinal;

import com.fensario.net.projtask.ProjTask;

public class ProjIOTask extends ProjTask {

    public static final String TASKNAME = "IO";

    @Override
    public String getTaskName() {
        return TASKNAME;
    }


}
