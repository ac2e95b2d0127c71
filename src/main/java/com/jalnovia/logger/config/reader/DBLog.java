/*
 * Maps each log code to its database settings, here just the template INSERT statement;
 * LoggerConfReader builds it once from the global config, taking only entries whose record mode is
 * DB.
 */
package com.jalnovia.logger.config.reader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DBLog {

    private Map<String, DBLogConfig> configs = new HashMap<String, DBLogConfig>();
    
    public void addLog(String code, DBLogConfig config) {
        // A repeated code replaces the earlier entry.
        configs.put(code, config);
    }
    
    public DBLogConfig getLogConfig(String code) {
        return configs.get(code);
    }
    
    public Collection<DBLogConfig> getAllLogConfig() {
    	return configs.values();
    }
    
    public static class DBLogConfig {
        
        private String templateInsertSql;

        public String getTemplateInsertSql() {
            return templateInsertSql;
        }

        public void setTemplateInsertSql(String templateInsertSql) {
            this.templateInsertSql = templateInsertSql;
        }
    }
}
