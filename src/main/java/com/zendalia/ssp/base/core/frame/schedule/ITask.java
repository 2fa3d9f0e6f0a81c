package com.zendalia.ssp.base.core.frame.schedule;

public interface ITask {

    /** ADD_NEW queues every task; REPLACE_OLD drops a still waiting task of the same name. */
    enum LaunchMode {
        ADD_NEW, REPLACE_OLD
    }

    LaunchMode getLaunchMode();

    String getName();
}
