/*
 * Opens and closes JDBC connections for the logger through the application framework's session,
 * choosing the data source named in the global config or a default.
 */
package com.jalnovia.logger.db;

import com.ai.appframe2.common.ServiceManager;
import com.jalnovia.logger.common.LoggerConstants;
import com.jalnovia.logger.config.reader.GlobalConfigs;
import com.jalnovia.logger.config.reader.LoggerConfReader;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerDBUtils {

    private static final Log LOG = LogFactory.getLog(LoggerDBUtils.class);
    
    /**
     * Static helpers only; not meant to be instantiated.
     */
    private LoggerDBUtils() {
        
    }
    
    public static Connection getDBConnection() {
        Connection conn = null;
        
        // Falls back to the "dataCenter" data source when the global config or the configured name
        // is missing, or the name is blank after trimming.
        String dataSource = LoggerConstants.DEFAULT_LOG_CENTER_DATA_SOURCE;
        GlobalConfigs confs = LoggerConfReader.getGlobalConf();
        // StringUtils.trim returns null for null, so an absent setting and one of only spaces both
        // end in the default.
        String configedDataSource = confs == null ? null : StringUtils.trim(confs.getDataSource());
        if (StringUtils.isNotEmpty(configedDataSource)) {
            dataSource = configedDataSource;
        }
        
        try {
            // A new connection is requested on each call; on SQLException the error is logged and
            // null is returned, so callers must check for null.
            conn = ServiceManager.getSession().getNewConnection(dataSource);
        } catch (SQLException e) {
            LOG.error(new StringBuilder("get connection from datasource:").append(dataSource).append(" error.").toString(), e);
            closeDBConnection(conn);
        }
        
        return conn;
    }
    
    /**
     * Accepts null; a failure while closing is logged and not rethrown.
     */
    public static void closeDBConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOG.error("close db connection error.", e);
            }
        }
    }
}
