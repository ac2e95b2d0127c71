/*
 * Hands each cached log, in array order, to LoggerMgr.addLog with its code; an unset or empty
 * array does nothing.
 */
package com.jalnovia.logger.async.container;

import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;
import com.jalnovia.logger.manager.LoggerMgr;

/**
 * 本地flusher
 */
public class LocalFlusher extends Flusher {

	@Override
	public void run() {
		
		if( datas == null || datas.length < 1 ){
			return;
		}
		
		for(CachedLog entry : datas){
			LoggerMgr.addLog(entry.code, entry.log);
		}
		
	}

}
