/*
 * Buffers logs in memory and flushes them on a timer or when the buffer reaches its limit. A flush
 * copies and clears the buffer under dataMonitor. It then creates a new instance of each
 * configured flusher class, gives each of them the same array and submits them to a fixed-size
 * thread pool. insert and flush touch the buffer only while holding the monitor.
 */
package com.jalnovia.logger.async.container;

import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步日志缓存器
 */
public class LoggerAsynContainer {

	private static final Log LOG = LogFactory.getLog(LoggerAsynContainer.class);
	
	private List<CachedLog> data = new ArrayList<CachedLog>();	//存储日志的容器
	private Object dataMonitor = new Object(); //加锁，保证线程安全
	/**
	 * When the 1000-task queue is full, CallerRunsPolicy runs the flusher on the submitting
	 * thread, which may be the timer thread or an inserting thread holding dataMonitor.
	 */
	private ThreadPoolExecutor threadPool = null;	//线程池
	
	private long intervalSeconds; //持久化时间间隔(s)
	private long limitLength; //buffer存储上限
	private int threadNum; //线程数量
	private boolean fullDiscard; //buffer满时丢弃新日志
		
	private Timer timer = new Timer();
	
	private List<Class<? extends Flusher>> flusherClassList = null;
	
	private final int DEFAULT_QUEUE_TASK_NUM = 1000; //线程池任务队列容量
	
	public LoggerAsynContainer(long intervalSeconds, long limitLength, 
			int threadNum, List<Class<? extends Flusher>> flusherClassList, boolean fullDiscard){
		
		this.intervalSeconds = intervalSeconds;
		this.limitLength = limitLength;
		this.threadNum = threadNum;
		this.flusherClassList = flusherClassList; //flusher指定，不支持动态修改，需要重启生效
		this.fullDiscard = fullDiscard;
	
		init();
	}
	
	/**
	 * The timer fires flush first after intervalSeconds and then every intervalSeconds; e.g. 30
	 * gives a 30000 ms delay and period.
	 */
	private void init(){
		
		//初始化线程执行者
		// With a bounded queue, only core threads run until it fills, so all threadNum are core.
		threadPool = new ThreadPoolExecutor(threadNum, threadNum, 60, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>(DEFAULT_QUEUE_TASK_NUM), new CallerRunsPolicy());
		// Idle pool threads end after 60 seconds, so the pool can shrink to no threads between
		// flushes.
		threadPool.allowCoreThreadTimeOut(true);
		
		//启动时间线
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				flush();
				
			}
		}, intervalSeconds * 1000, intervalSeconds * 1000);
		
	}
	
	/**
	 * 持久化日志到对应收集器
	 */
	private void flush(){
		
		CachedLog[] copiedData = null;
		
		synchronized (dataMonitor) {
			
			if(data.size() > 0){
				// Copy and clear happen in one locked step, so logs inserted while flushers run go
				// into the next batch.
				copiedData = data.toArray(new CachedLog[0]);
				data.clear();
			}
			
		}
		
		if(copiedData != null && copiedData.length > 0){
			
			/**
			 * 异步刷新数据
			 * 无论远程、文件系统、数据库，都是异步执行
			 */
			for(Class<? extends Flusher> flusherClass : flusherClassList){
				
				Flusher flusher = null;
				
				try {
					// A flusher class that cannot be instantiated is logged and skipped; the other
					// classes still get the data.
					flusher = flusherClass.newInstance();
				} catch (Exception e) {
					LOG.error("flush data error.", e);
					continue;
				}
				
				// All flushers of one flush receive the same array.
				flusher.setData(copiedData);
				threadPool.execute(flusher);
				
			}
			
		}
	
	}
	
	/**
	 * 插入日志
	 * @param log
	 */
	public void insert(CachedLog log){

		synchronized (dataMonitor) {
		
			// Once size reaches limitLength, fullDiscard drops the new log; otherwise flush
			// empties the buffer first, e.g. with limit 32 the 33rd insert flushes 32 logs and
			// leaves one.
			if(data.size() >= limitLength){
				if(fullDiscard){
					return;
				}else{
					//强行刷新一次日志
					flush();
				}
			}
			
			data.add(log);
		
		}
		
	}
	
}
