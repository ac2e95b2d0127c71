/*
 * Shared constants: the default log center data source, container defaults, configuration file
 * paths and the column separator.
 */
package com.jalnovia.logger.common;

/**
 * 公共常量
 */
public interface LoggerConstants {

	public static final String DEFAULT_LOG_CENTER_DATA_SOURCE = "dataCenter";	//默认logcenter数据源
	
	public static final long DEFAULT_CONTAINER_FLUSH_INTERNAL = 30L; //容器定时刷新时间间隔
	public static final long DEFAULT_CONTAINER_LIMIT_LENGTH = 32L; //容器存储上限
	public static final int DEFAULT_CONTAINER_THREAD_NUM = 2; //容器线程数量

	public static final String FILE_LOG_PATH = "remote/filelog.xml"; //文件日志配置地址
	public static final String DB_LOG_PATH = "remote/dblog.xml"; //数据库日志配置地址
	
	public static final String GLOBAL_CONF_PATH = "logger_center_conf.xml"; //logger框架配置信息
	
	/**
	 * Separates field values within one log message.
	 */
	public static final String COLUMN_SPLIT = "@@"; //字段分割符
	
	//配置属性名
	public static interface AttributeName{
		public static final String APP_SERVER_NAME = "appServerName";
	}
	
}
