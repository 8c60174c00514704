/*
 * A unit of work for ProjTaskHandler: a Runnable that is also Serializable, whose default run does
 * nothing. Subclasses give a name and the work itself.
 */
package com.fensario.net.projtask;

import java.io.Serializable;

/**
 * 任务基类，由{@link ProjTaskHandler}在后台线程中执行
 */
public abstract class ProjTask implements Runnable, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getTaskName();

    @Override
    public void run() {
    }
}
