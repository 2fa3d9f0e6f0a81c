/*
 * Keeps a process-wide registry of scan tasks keyed by the string form of an int id. addTask
 * assigns each task a new id and stores it. Tasks leave the registry when their run ends or
 * through the notify helpers, and callers can look them up by id or type or stop them all. Map
 * access is guarded by mSyncObj, while id generation is synchronized on the instance.
 */
package com.talletia.sdk.cleanup.core.framework;

import com.talletia.sdk.cleanup.common.Zlog;

import java.util.HashMap;
import java.util.Map;

public class TaskManager {

    public static final String TAG = "TaskManager";

    /**
     * getTask, removeTask and both notify helpers return early for this id.
     */
    public static final int TASK_ID_INVALID = -1;

    private static TaskManager sTaskManager;

    /**
     * Created lazily on first use; the lock is on the class, so concurrent first calls still yield
     * a single instance.
     */
    public static synchronized TaskManager getDefault() {
        if (sTaskManager == null) {
            sTaskManager = new TaskManager();
        }
        return sTaskManager;
    }

    /**
     * next task id, counting up from 0.
     */
    private int mTaskId = 0;
    private Map<String, BaseScanTask> mTaskMap;

    private final Object mSyncObj = new Object();

    private TaskManager() {
        Zlog.i(TAG, "TaskManager created.");
        mTaskMap = new HashMap<>();
    }

    /**
     * Hands out 0, 1, 2 and so on; past Integer.MAX_VALUE the int wraps to negative values.
     */
    private synchronized int generateTaskId() {
        return mTaskId++;
    }

    private synchronized void putTaskInternal(final int taskId, final BaseScanTask task) {
        // put returns any task that was already stored under the same key, and that replaced task
        // is logged.
        BaseScanTask oriSameKeyTask = mTaskMap.put(String.valueOf(taskId), task);
        Zlog.i(TAG, "Added Task: " + task + "Original same key task:" + oriSameKeyTask);
    }

    public <T extends BaseScanTask> BaseScanTask addTask(T task) {
        if (task == null) {
            return null;
        }

        synchronized (mSyncObj) {
            int uniqueId = TaskManager.getDefault()
                    .generateTaskId();
            task.setTaskId(uniqueId);
            this.putTaskInternal(uniqueId, task);
        }

        return task;
    }

    public BaseScanTask getTask(final int taskId) {
        if (TASK_ID_INVALID == taskId) {
            Zlog.i(TAG, "Get Task: TASK_ID_INVALID");
            return null;
        }

        synchronized (mSyncObj) {
            return mTaskMap.get(String.valueOf(taskId));
        }
    }

    public void removeTask(final int taskId) {
        if (TASK_ID_INVALID == taskId) {
            Zlog.i(TAG, "Remove Task: TASK_ID_INVALID");
            return;
        }

        synchronized (mSyncObj) {
            BaseScanTask removed = mTaskMap.remove(String.valueOf(taskId));
            Zlog.i(TAG, "Removed Task: " + removed);
        }
    }

    public BaseScanTask getTaskWithType(BaseScanTask.TaskType type) {
        if (type == null) {
            Zlog.i(TAG, "hasTaskOfType: null");
            return null;
        }
        synchronized (mSyncObj) {
            // HashMap order is unspecified, so with several tasks of one type, which one is
            // returned is not defined.
            for (String key : mTaskMap.keySet()) {
                BaseScanTask task = mTaskMap.get(key);
                if (task != null && task.getTaskType() == type) {
                    return task;
                }
            }
        }
        return null;
    }

    public boolean hasTaskTypeOf(BaseScanTask.TaskType type) {
        boolean ret = false;

        if (type == null) {
            Zlog.i(TAG, "hasTaskOfType: null");
            return false;
        }
        synchronized (mSyncObj) {
            BaseScanTask task = getTaskWithType(type);
            if (task != null && task.getTaskType() == type) {
                ret = true;
            }
        }
        return ret;
    }

    public void stopAllTask() {
        synchronized (mSyncObj) {
            // The tasks remove themselves in run's finally block, which needs mSyncObj, so those
            // removals wait until this loop ends and the map is not changed while it is iterated.
            for (String key : mTaskMap.keySet()) {
                BaseScanTask task = mTaskMap.get(key);
                if (task != null) {
                    Zlog.i(TAG, "stop task:" + task.getTaskType());
                    task.stopWorks();
                }
            }
        }
    }

    /**
     * Success and failure both only deregister the task; the error code and message are just
     * logged.
     */
    public static void notifySuccess(int taskId) {
        if (taskId == TASK_ID_INVALID) {
            return;
        }
        BaseScanTask task = getDefault().getTask(taskId);
        if (task != null) {
            getDefault().removeTask(task.getTaskId());
        }
    }

    public static void notifyFailure(int taskId, int errorCode, String message) {
        Zlog.i(TAG, "Task failed: id=" + taskId + " errorCode=" + errorCode + " message=" + message);
        if (taskId == TASK_ID_INVALID) {
            return;
        }
        BaseScanTask task = getDefault().getTask(taskId);
        if (task != null) {
            getDefault().removeTask(task.getTaskId());
        }
    }
}
