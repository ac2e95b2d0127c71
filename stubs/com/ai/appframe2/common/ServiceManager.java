package com.ai.appframe2.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the application framework's service manager, which no registry serves. It keeps
 * only getSession().getNewConnection(dataSource): a new JDBC connection through DriverManager,
 * whose url, user and password come from the system properties datasource.NAME.url,
 * datasource.NAME.user and datasource.NAME.password.
 */
public class ServiceManager {

    public static Session getSession() {
        return new Session();
    }

    public static class Session {

        public Connection getNewConnection(String dataSource) throws SQLException {
            String prefix = new StringBuilder("datasource.").append(dataSource).append(".").toString();
            String url = System.getProperty(prefix + "url");
            if (StringUtils.isBlank(url)) {
                throw new SQLException(new StringBuilder("no url for data source:").append(dataSource)
                        .append(", set -D").append(prefix).append("url").toString());
            }

            Connection conn = DriverManager.getConnection(url, System.getProperty(prefix + "user", ""),
                    System.getProperty(prefix + "password", ""));
            // the caller commits each table's batch itself
            conn.setAutoCommit(false);
            return conn;
        }
    }
}
