package com.zendalia.ssp.base.core.frame.schedule;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the tasks it is given on the long pool. A REPLACE_OLD task takes the place of a task of the
 * same name that is still waiting; a running one is left to finish.
 */
public class TaskManager {

    private final List<AbsNetTask> mTasks = new ArrayList<AbsNetTask>();

    public synchronized void addTask(AbsNetTask task) {
        ThreadManager.ThreadPoolProxy pool = ThreadManager.getLongPool();
        Iterator<AbsNetTask> it = mTasks.iterator();
        while (it.hasNext()) {
            AbsNetTask old = it.next();
            if (!pool.contains(old)) {
                it.remove();
            } else if (task.getLaunchMode() == ITask.LaunchMode.REPLACE_OLD
                    && task.getName().equals(old.getName()) && pool.cancel(old)) {
                it.remove();
            }
        }
        mTasks.add(task);
        pool.execute(task);
    }
}
