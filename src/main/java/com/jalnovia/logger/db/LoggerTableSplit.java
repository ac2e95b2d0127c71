/*
 * Works out which database table a cached log record goes to. getSplitTableName checks the record,
 * fetches the parsed INSERT template for its code, and either returns the template's table name
 * or, for a table written as {name}, appends the month of a date field taken from the @@-separated
 * message. Templates are read from the DBLog captured at class load, whitespace-normalized, with
 * ${appServerName} replaced, and cached per code in a concurrent map.
 */
package com.jalnovia.logger.db;

import com.ai.appframe2.complex.util.RuntimeServerUtil;
import com.jalnovia.logger.config.reader.DBLog;
import com.jalnovia.logger.config.reader.GlobalConfigs;
import com.jalnovia.logger.config.reader.LoggerConfReader;
import com.jalnovia.logger.manager.LoggerContainerManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerTableSplit {

    private static final Log LOG = LogFactory.getLog(LoggerTableSplit.class);
    
    /**
     * Captured once by the static block; if no config was available then, it stays null and every
     * template lookup finds nothing.
     */
    private static DBLog DB_LOG = null;
    
    /**
     * Captures the token after into that precedes the column list, e.g. "insert into {LOG_OP} (a,
     * b) values (?, ?)" yields "{LOG_OP}".
     */
    private static Pattern tableNamePattern = Pattern.compile("into\\s+(\\S+)\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static Pattern specialCharPattern = Pattern.compile("\\s+|\r\n|\n|\r");
    
    /**
     * Only codes with a usable template are stored; for any other code each call repeats the load
     * under the lock.
     */
    private static Map<String, TemplateSql> sqlTemplates = new ConcurrentHashMap<String, LoggerTableSplit.TemplateSql>();
    
    private static Object sqlMonitor = new Object();
    
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own parser and formatter.
     */
    private static ThreadLocal<DateFormat> parseDateFormatContext = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    
    private static ThreadLocal<DateFormat> formatDateFormatContext = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMM");
        }
    };
    
    static {
        DB_LOG = LoggerConfReader.getDBLog();
    }
    
    public static class TemplateSql {
        public String insertSqlTemplate;
        public String unsplittedTableName;
        public boolean ifSplitted;
        
        public TemplateSql(String insertSqlTemplate, String unsplittedTableName, boolean ifSplitted) {
            this.insertSqlTemplate = insertSqlTemplate;
            this.unsplittedTableName = unsplittedTableName;
            this.ifSplitted = ifSplitted;
        }
    }
    
    private LoggerTableSplit() {
        
    }
    

    public static TemplateSql getTemplateSql(String code) {
        TemplateSql template = sqlTemplates.get(code);
        
        if (template == null) {
            // The lock makes concurrent first calls for one code parse the template once; the read
            // after the block returns null when loading stored nothing.
            synchronized (sqlMonitor) {
                template = sqlTemplates.get(code);
                
                if (template == null) {
                    loadSqlTemplate(code);
                }
            }
        }
        
        return sqlTemplates.get(code);
    }
    
    /**
     * Returns "" when the log is invalid, when it has no template, or when its date column is
     * missing or does not parse.
     */
    public static String getSplitTableName(LoggerContainerManager.CachedLog log) {
        if (!validLog(log)) {
            LOG.error(new StringBuilder("unvalid log:").append(log).toString());
            return "";
        }
        
        TemplateSql template = getTemplateSql(log.code);
        if (template == null) {
            LOG.error(new StringBuilder("load template sql of code:").append(log.code).append(" error.").toString());
            return "";
        }
        
        if (!template.ifSplitted) {
            return template.unsplittedTableName;
        } else {
            String[] splittedLogMsgValues = splitLogMessage(log.log);
            
            GlobalConfigs.GlobalConfig config = LoggerConfReader.getGlobalConf().getConfig(log.code);
            // The configured position is 1-based: with 3 and a message "a@@b@@<date>", index 2
            // picks the date; 0 or a position past the last field returns "".
            int index = config.getSplitColumnIndex() - 1;
            if (index < 0 || index >= splittedLogMsgValues.length) {
                LOG.error(new StringBuilder("no split column ").append(index + 1).append(" in log:").append(log).toString());
                return "";
            }
            
            return getFinalTableName(template.unsplittedTableName, splittedLogMsgValues[index]);
        }
    }
    
    // appends the month (yyyyMM) of the date column value to the table name
    private static String getFinalTableName(String unsplittedTableName, String splitColumnValue) {
        DateFormat parser = parseDateFormatContext.get();
        DateFormat formater = formatDateFormatContext.get();  
        String splitName = "";
        
        try {
            // Parses with yyyy-MM-dd HH:mm:ss after trimming; DateFormat.parse ignores text after
            // the matched part and, being lenient by default, rolls over out-of-range fields.
            Date date = parser.parse(splitColumnValue.trim());
            splitName = formater.format(date);
        } catch (ParseException e) {
            LOG.error(new StringBuilder("unvalid date format:").append(splitColumnValue).toString());
        }
        
        // An unparsable value yields "" rather than the bare table name; e.g. LOG_OP with a parsed
        // value gives LOG_OP_yyyyMM.
        return StringUtils.isEmpty(splitName) ? "" : new StringBuilder(unsplittedTableName).append("_").append(splitName).toString(); 
    }
    
    // splits the log message on the "@@" separator
    public static String[] splitLogMessage(String logMsg) {
        // Null or empty gives zero fields, so any split column is then out of range.
        if (StringUtils.isEmpty(logMsg)) {
            return new String[0];
        }
        
        char[] chs = new char[logMsg.length()];
        logMsg.getChars(0, logMsg.length(), chs, 0);
        List<String> list = new ArrayList<String>();
        
        int i = 0;
        StringBuilder sb = new StringBuilder();
        while(true) {
            if (i >= chs.length) {
                break;
            }
            
            // A pair of @ is consumed as one separator and scanning resumes after it, so "@@@" is
            // a separator followed by a literal @, and a single @ stays in the field.
            if (chs[i] == '@' && i < chs.length - 1&& chs[i+1] == '@') {
                list.add(sb.toString());
                sb.setLength(0);
                i+=2;
            } else {
                sb.append(chs[i++]);
            }
        }
        
        // The last field is always added, so n separators give n + 1 fields and a trailing
        // separator gives an empty last field.
        list.add(sb.toString());
        return list.toArray(new String[0]);
    }
    
    private static boolean validLog(LoggerContainerManager.CachedLog log) {
        if (log == null) {
            return false;
        }
        
        if (StringUtils.isEmpty(log.code) || StringUtils.isEmpty(log.log)) {
            return false;
        }
        
        return true;
    }
    
    private static void loadSqlTemplate(String code) {
        String insertSqlTemplate = getInsertSqlTemplate(code);
        
        // No template or no table name: nothing is cached and getTemplateSql returns null.
        if (StringUtils.isEmpty(insertSqlTemplate)) {
            return;
        }
        
        String tableName = "";
        Matcher tableMatcher = tableNamePattern.matcher(insertSqlTemplate);
        if (tableMatcher.find()) {
            tableName = tableMatcher.group(1);
        }
        
        if (StringUtils.isEmpty(tableName)) {
            return;
        }
        
        // a table name written as {name} is split by month
        boolean ifSplitted = false;
        // "{LOG_OP}" becomes "LOG_OP" with ifSplitted true; the stored template text still
        // contains the braces.
        if (tableName.startsWith("{") && tableName.endsWith("}")) {
            ifSplitted = true;
            tableName = StringUtils.substring(tableName, 1, tableName.length() - 1);
        }
        
        sqlTemplates.put(code, new TemplateSql(insertSqlTemplate, tableName, ifSplitted));
    }
    
    private static String getInsertSqlTemplate(String code) {
        if (DB_LOG == null) {
            return "";
        }
        DBLog.DBLogConfig dbLogConfig = DB_LOG.getLogConfig(code);
        
        if (dbLogConfig == null) {
            return "";
        }
        
        String insertSqlTemplate = dbLogConfig.getTemplateInsertSql();
        if (StringUtils.isEmpty(insertSqlTemplate)) {
            return "";
        }
        
        // Every whitespace run, line breaks included, becomes one space before ${appServerName} is
        // replaced by the server name wrapped in single quotes.
        Matcher matcher = specialCharPattern.matcher(insertSqlTemplate);
        String s = matcher.replaceAll(" ");
        return StringUtils.replace(s, "${appServerName}", new StringBuilder("'").append(RuntimeServerUtil.getServerName()).append("'").toString());
    }
    
    public static void main(String[] args) {
        // Prints each field after its 1-based position; this input splits into "", "b", "", "" and
        // "a@b@", so the output is 1, 2b, 3, 4, 5a@b@.
        String s = "@@b@@@@@@a@b@";
        
        String[] ss = splitLogMessage(s);
        
        int index = 1;
        for (String one : ss) {
            System.out.println(new StringBuilder().append(index++).append(one).toString());
        }
    }
}
