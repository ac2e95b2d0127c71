/*
 * Maps a configured record-mode string to an enum: "1", "2" and "3" give DB, REMOTE and LOCAL, and
 * anything else, null included, gives UNKNOWN.
 */
package com.jalnovia.logger.common;

import org.apache.commons.lang.StringUtils;

/**
 * 日志统一定义
 */
public interface LoggerType {

	public enum RecoredMode{
		
		DB, REMOTE, LOCAL, UNKNOWN;

		public static RecoredMode getRecoredMode(String value){
			if( StringUtils.equalsIgnoreCase(value, "1") )
				return RecoredMode.DB;
			else if( StringUtils.equalsIgnoreCase(value, "2") )
				return RecoredMode.REMOTE;
			else if( StringUtils.equalsIgnoreCase(value, "3") )
				return RecoredMode.LOCAL;
			else
				return RecoredMode.UNKNOWN;
		}
		
	}
	
}
