/*
 * Writes a batch of cached logs to the database. divideByTable first groups the logs by the table
 * name computed for each one. Then each group is inserted through one prepared statement, built
 * from its template SQL, executed as a batch and committed. One connection serves every group and
 * is handed back in the outer finally block. A failure to prepare, bind or execute is logged and
 * affects only its own group or log; nothing is thrown.
 */
package com.jalnovia.logger.async.container;

import com.jalnovia.logger.db.LoggerDBUtils;
import com.jalnovia.logger.db.LoggerTableSplit;
import com.jalnovia.logger.db.LoggerTableSplit.TemplateSql;
import com.jalnovia.logger.manager.LoggerContainerManager.CachedLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DB持久化处理器
 */
public class DBFlusher extends Flusher {

	private static final Log LOG = LogFactory.getLog(DBFlusher.class);
	
	/**
	 * Keyed by real table name and filled by divideByTable before any SQL is built; it belongs to
	 * this instance, so each new flusher starts with it empty.
	 */
	Map<String, List<CachedLog>> dataDividedByTable = new HashMap<String, List<CachedLog>>();
	
	@Override
	public void run() {
		
		// Returns before taking a connection when no data was set or the array is empty.
		if( datas == null || datas.length < 1 ){
			return;
		}
		
		divideByTable();
		
		Connection conn = LoggerDBUtils.getDBConnection();
		
		// A null connection ends the run with every log of this batch left unwritten.
		if( conn == null ){
			LOG.error("the connection getted is null after retry 3 times.");
			return;
		}
		
		PreparedStatement prepareStat;
		
		try{
			for(Entry<String, List<CachedLog>> entry : dataDividedByTable.entrySet()){
		
				List<CachedLog> sameTableDatas = entry.getValue();
				
				if( sameTableDatas == null || sameTableDatas.isEmpty() )
					continue;
				
				// The code of the group's first log picks the template SQL for the whole group.
				String sql = replaceTemplateTableName(entry.getKey(), sameTableDatas.get(0).code);
				
				if(LOG.isDebugEnabled())
					LOG.debug(new StringBuilder("code=").append(sameTableDatas.get(0).code).append(",sql=").append(sql).toString());
				
				prepareStat = null;
				
				try {
					prepareStat = conn.prepareStatement(sql);
				} catch (SQLException e1) {
					LOG.error(new StringBuilder("prepare statement error, sql:").append(sql).toString(), e1);
					// A group whose SQL cannot be prepared is skipped, and the remaining groups
					// still run.
					continue;
				}
					
				for(CachedLog c : sameTableDatas){
					
					try{
				    	// Each message is split into column values bound in order as parameters
				    	// 1..n; a bind error skips addBatch for this log only.
				    	String[] ss = LoggerTableSplit.splitLogMessage(c.log);
				    	if(LOG.isDebugEnabled()){
				    		LOG.debug(new StringBuilder("parameters=").append(StringUtils.join(ss, ",")).toString());
				    	}
						for(int i=0; i<ss.length; i++)
							prepareStat.setString(i + 1, ss[i]);
						prepareStat.addBatch();
					}catch(SQLException e){
						LOG.error(new StringBuilder("batch add log:").append(c.log).append(" error.").toString(), e);
					}
					
				}
		
				try {
					// Each group is committed right after its own batch, so groups written earlier
					// stay committed if a later group fails.
					prepareStat.executeBatch();
					conn.commit();
				} catch (SQLException e) {
					LOG.error("executeBatch error.", e);
				} finally {
					try {
						// Closed in the finally block whether or not the batch succeeded.
						prepareStat.close();
					} catch (SQLException e) {
						LOG.error("close statement error.", e);
					}
				}
			
			}
		}finally{
			LoggerDBUtils.closeDBConnection(conn); //回收数据库链接
		}
		
	}
	
	/**
	 * Logs keep their array order within each table; a log whose table name is null or empty is
	 * logged and dropped.
	 */
	private void divideByTable(){
		
		for(CachedLog log : datas){
			
			String tableName = LoggerTableSplit.getSplitTableName(log);
			
			if(StringUtils.isEmpty(tableName)){
				LOG.error(new StringBuilder("discard log:").append(log.log).append(",as the table name fetched is null").toString());
				continue;
			}
			
			List<CachedLog> exists = dataDividedByTable.get(tableName);
			
			if(exists == null){
				exists = new ArrayList<CachedLog>();
				dataDividedByTable.put(tableName, exists);
			}
			
			exists.add(log);
		}
		
	}
	
	/**
	 * 替换带占位符的sql实现动态插入指定表名的数据
	 * @param realTableName
	 * @param code
	 * @return
	 */
	private String replaceTemplateTableName(String realTableName, String code){
		
		TemplateSql templateSql = LoggerTableSplit.getTemplateSql(code);
		
		// For a split table, the first "{" + unsplittedTableName + "}" in the template is replaced
		// by the real name; e.g. unsplittedTableName LOG_T with template "insert into {LOG_T}
		// values(?)" and real name LOG_T_201409 gives "insert into LOG_T_201409 values(?)".
		if(templateSql.ifSplitted){
			//需要替换表名
			return StringUtils.replaceOnce(templateSql.insertSqlTemplate,
					new StringBuilder("{").append(templateSql.unsplittedTableName).append("}").toString(),
					realTableName);
		}else{
			return templateSql.insertSqlTemplate;
		}
		
	}
	
	/**
	 * Prints the SQL built for one sample table name and code.
	 */
	public static void main(String[] args) {
		
		DBFlusher flusher = new DBFlusher();
		
		System.out.println(flusher.replaceTemplateTableName("ABG_MON_BUSI_ERR_LOG_201409", "AI.ZJ.AMS_MON_BUSI_ERR_LOG"));
		
	}
	
}
