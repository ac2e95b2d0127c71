/*
 * Base of the flushers: the container hands the log array over through setData, then runs the
 * flusher as a Runnable.
 */
package com.jalnovia.logger.async.container;

import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;

/**
 * 日志持久化接口
 */
public abstract class Flusher implements Runnable{
	
	protected CachedLog[] datas = null;
	
	void setData(CachedLog[] data){
		this.datas = data;
	}
	
}
