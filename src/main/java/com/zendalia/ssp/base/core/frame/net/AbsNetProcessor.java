/*
 * Base for network processors. process() asks the subclass for a task and sets this processor as
 * its listener. It then submits the task to an injected TaskManager, or without one to a shared
 * pool chosen by the processor's concrete type.
 */
package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.download.DownloadProcessor;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdProcessor;
import com.zendalia.ssp.base.utils.LogUtils;

public abstract class AbsNetProcessor implements NetTaskListener {
	private TaskManager mTaskManager = null;
	
	/**
	 * Optional; while null, process() falls back to ThreadManager pools.
	 */
	public void setNetTaskManager(TaskManager manager){
		mTaskManager = manager;
	}
	
	public void process() {
		AbsNetTask task = createNetTask();
		LogUtils.d(task.getName()+"  start process");
		// Set before submission so callbacks reach this processor even if a pool thread runs the
		// task at once.
		task.setListener(this);
		if(null != mTaskManager){
			mTaskManager.addTask(task);
		}else{//如果没有引用进TaskManager用默认的线程池
			if(this instanceof DownloadProcessor){
				LogUtils.d("当前任务是下载任务");
				ThreadManager.getDownloadPool().execute(task);
			}else if(this instanceof RequestAdProcessor){
				LogUtils.d("当前任务是请求广告");
				ThreadManager.getRequestAdPool().execute(task);
			}else{
				// Any processor that is neither a download nor an ad request uses the long pool.
				ThreadManager.getLongPool().execute(task);
			}
		}
	}
	
	protected abstract AbsNetTask createNetTask();

}
