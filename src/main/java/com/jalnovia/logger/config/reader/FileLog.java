/*
 * Maps each log code to its file-output settings; LoggerConfReader fills it from the global config
 * with the entries whose record mode is LOCAL, and callers look settings up by code.
 */
package com.jalnovia.logger.config.reader;

import java.util.HashMap;
import java.util.Map;

public class FileLog {
    
    private Map<String, FileLogConfig> configs = new HashMap<String, FileLogConfig>();
    
    public void addLog(String code, FileLogConfig config) {
        // A repeated code replaces the earlier entry; the value is null when the matching log
        // entry had no local element.
        configs.put(code, config);
    }
    
    public FileLogConfig getLogConfig(String code) {
        return configs.get(code);
    }
    
    public Map<String, FileLogConfig> getAllLogConfig() {
        // Returns the backing map itself, so changes a caller makes to it change this registry.
        return configs;
    }
    
    @Override
    public String toString() {
        // Entries are joined with no separator, e.g. two codes give "a:LogConfig [...]b:LogConfig
        // [...]", in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        
        for (Map.Entry<String, FileLogConfig> entry : configs.entrySet()) {
            sb.append(entry.getKey() + ":" + entry.getValue());
        }
        
        return sb.toString();
    }
    
    /**
     * Every setting is kept as the raw attribute string from the local element of the config file;
     * nothing here parses or checks the values.
     */
    public static class FileLogConfig {
        
        private String runningPath;
        private String hisPath;
        private String fileName;
        private String suffix;
        private String pattern;
        private String remainTime;
        private String splitTime;
        public String getRunningPath() {
            return runningPath;
        }
        public void setRunningPath(String runningPath) {
            this.runningPath = runningPath;
        }
        public String getHisPath() {
            return hisPath;
        }
        public void setHisPath(String hisPath) {
            this.hisPath = hisPath;
        }
        public String getFileName() {
            return fileName;
        }
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
        public String getSuffix() {
            return suffix;
        }
        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
        public String getPattern() {
            return pattern;
        }
        public void setPattern(String pattern) {
            this.pattern = pattern;
        }
        public String getRemainTime() {
            return remainTime;
        }
        public void setRemainTime(String remainTime) {
            this.remainTime = remainTime;
        }
        public String getSplitTime() {
            return splitTime;
        }
        public void setSplitTime(String splitTime) {
            this.splitTime = splitTime;
        }
        @Override
        public String toString() {
            return "LogConfig [runningPath=" + runningPath + ", hisPath="
                    + hisPath + ", fileName=" + fileName + ", suffix="
                    + suffix + ", pattern=" + pattern + ", remainTime="
                    + remainTime + ", splitTime=" + splitTime + "]";
        }
    }
}
