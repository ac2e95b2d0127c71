/*
 * Sends cached logs to a remote log center through one ISrvLogRemote proxy, obtained once in a
 * static block and shared by all instances. run groups the logs by code and makes one remote call
 * per code. push sends a single message's fields in one call. Errors are only logged.
 */
package com.jalnovia.logger.async.container;

import com.jalnovia.appframe.ext.exeframe.remote.client.ClientProxy;
import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;
import com.jalnovia.osbcommon.srvlog.remote.interfaces.ISrvLogRemote;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 远程处理器
 */
public class RemoteFlusher extends Flusher {

	private static final Log LOG = LogFactory.getLog(RemoteFlusher.class);
	
	/**
	 * Stays null if the lookup fails; later calls then throw, and the catch Exception blocks log
	 * it.
	 */
	private static ISrvLogRemote loggerCenter = null;
	
	static{
		
		//全局共享一个远程logger中心句柄
		try{
			loggerCenter = (ISrvLogRemote)ClientProxy.getObject(ISrvLogRemote.class);
		}catch(Exception e){
			LOG.error("get logger center interfaces error.");
		}
		
	}
	
	/**
	 * 将日志推送至logcenter
	 * @param code
	 * @param logMessage
	 */
	public static void push(String code, String[] logMessage){
		try{
			loggerCenter.log(code, Arrays.asList(logMessage));
		}catch(RemoteException e){
			LOG.error("push log to remote error.", e);
		}catch(Exception e){
			LOG.error("push log to remote error..", e);
		}
	}
	
	@Override
	public void run() {
		
		if( datas == null || datas.length < 1 ){
			return;
		}
		
		//按code合并日志进行批量推送
		Map<String, List<String>> map = new HashMap<String, List<String>>(); 
		
		// Logs keep their order within a code; the order of the codes follows the HashMap.
		for(CachedLog entry : datas){
			if(map.get(entry.code) == null){
				List<String> list = new ArrayList<String>();
				list.add(entry.log);
				map.put(entry.code, list);
			}else{
				map.get(entry.code).add(entry.log);
			}
		}
		
		for(Entry<String, List<String>> one : map.entrySet()){
			try {
				// A failure for one code is logged without its exception, and the remaining codes
				// are still sent.
				loggerCenter.log(one.getKey(), one.getValue());
			} catch (RemoteException e) {
				LOG.error("send logs to logger_center error.");
			} catch(Exception e){
				LOG.error("send logs to logger_center error.");
			}
		}
		
	}

}
