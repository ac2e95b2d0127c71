/*
 * Root object built from the global element of the logger config file: top-level settings kept as
 * raw strings, plus one GlobalConfig per log element keyed by that element's code.
 * LoggerConfReader creates and fills it through Digester rules and derives the DB and file
 * registries from its entries.
 */
package com.jalnovia.logger.config.reader;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfigs {
    /**
     * Keys are read from each entry's code when addConfig runs, so the code must already be set; a
     * repeated code replaces the earlier entry.
     */
    private Map<String, GlobalConfig> configs = new HashMap<String, GlobalConfigs.GlobalConfig>();
    private String flushInternal;
    private String limitLength;
    private String fullDiscard;
    /**
     * Name of the data source LoggerDBUtils connects to; blank or null means its default is used.
     */
    private String dataSource;
    private String threadNum;
    
    public void addConfig(GlobalConfig config) {
        this.configs.put(config.code, config);
    }
    
    public Map<String, GlobalConfig> getConfigs() {
    	return this.configs;
    }
    
    public GlobalConfig getConfig(String code) {
        return this.configs.get(code);
    }
    
    
    /**
     * One log element: its attributes fill code, recordMode and splitColumnIndex, and its db or
     * local child becomes the matching sub-config; recordMode decides which of the two
     * LoggerConfReader registers.
     */
    public static class GlobalConfig {
        private String code;
        private String recordMode;
        /**
         * 1-based position of the date field in an @@-separated log message; it stays 0 when the
         * attribute is absent, which LoggerTableSplit rejects as out of range.
         */
        private int splitColumnIndex;
        private FileLog.FileLogConfig fileLogConfig;
        private DBLog.DBLogConfig dbLogConfig;
        
        public int getSplitColumnIndex() {
            return splitColumnIndex;
        }
        public void setSplitColumnIndex(int splitColumnIndex) {
            this.splitColumnIndex = splitColumnIndex;
        }
        public FileLog.FileLogConfig getFileLogConfig() {
            return fileLogConfig;
        }
        public void setFileLogConfig(FileLog.FileLogConfig fileLogConfig) {
            this.fileLogConfig = fileLogConfig;
        }
        public DBLog.DBLogConfig getDbLogConfig() {
            return dbLogConfig;
        }
        public void setDbLogConfig(DBLog.DBLogConfig dbLogConfig) {
            this.dbLogConfig = dbLogConfig;
        }
        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public String getRecordMode() {
            return recordMode;
        }
        public void setRecordMode(String recordMode) {
            this.recordMode = recordMode;
        }
    }


    public String getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(String threadNum) {
        this.threadNum = threadNum;
    }

    public String getFlushInternal() {
        return flushInternal;
    }

    public void setFlushInternal(String flushInternal) {
        this.flushInternal = flushInternal;
    }

    public String getLimitLength() {
        return limitLength;
    }

    public void setLimitLength(String limitLength) {
        this.limitLength = limitLength;
    }

    public String getFullDiscard() {
        return fullDiscard;
    }

    public void setFullDiscard(String fullDiscard) {
        this.fullDiscard = fullDiscard;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
