/*
 * Routes a log message, by its code, to one of three sinks chosen from global configuration: a
 * database container, a remote flusher or a local container. Also offers a column separator
 * constant and a per-thread date formatter for create dates.
 */
package com.jalnovia.logger.utils;

import com.jalnovia.logger.async.container.RemoteFlusher;
import com.jalnovia.logger.common.LoggerConstants;
import com.jalnovia.logger.common.LoggerType;
import com.jalnovia.logger.config.reader.GlobalConfigs;
import com.jalnovia.logger.config.reader.LoggerConfReader;
import com.jalnovia.logger.manager.LoggerContainerManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerUtils {

  private static final Log LOG =
      LogFactory.getLog(LoggerUtils.class);

  /**
   * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance instead of
   * sharing one.
   */
  private static ThreadLocal<DateFormat> fomatter = new ThreadLocal<DateFormat>() {
    @Override
    protected DateFormat initialValue() {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
  };

  private LoggerUtils() {
  }

  /**
   * Config is re-read on every call; a missing config or unknown code logs a fatal line and drops
   * the message without throwing.
   */
  public static void addLog(String code, String logMessage) {
    GlobalConfigs confs = LoggerConfReader.getGlobalConf();
    if (confs == null) {
      LOG.fatal("read logger_center_conf.xml error.");
      return;
    }
    GlobalConfigs.GlobalConfig conf = confs.getConfig(code);
    if (conf == null) {
      LOG.fatal(new StringBuilder("unrecognized code:").append(code).toString());
      return;
    }
    // Any mode outside DB, REMOTE and LOCAL falls to the default branch, which only logs and drops
    // the message.
    LoggerType.RecoredMode mode = LoggerType.RecoredMode.getRecoredMode(conf.getRecordMode());
    switch (mode) {
      case DB:
        addDBLog(code, logMessage);
        break;
      case REMOTE:
        addRemoteLog(code, logMessage);
        break;
      case LOCAL:
        addLocalLog(code, logMessage);
        break;
      default:
        LOG.fatal(new StringBuilder("unrecognized record mode:").append(
            conf.getRecordMode()).toString());
    }
  }

  public static String getColumnSeperator() {
    return LoggerConstants.COLUMN_SPLIT;
  }

  public static String formatCreateDate(Date date) {
    // A null date yields an empty string rather than an exception.
    return date == null ? "" : fomatter.get().format(date);
  }

  private static void addDBLog(String code, String logMessage) {
    LoggerContainerManager.get2DBContainer().insert(new LoggerContainerManager.CachedLog(code, logMessage));
  }

  private static void addRemoteLog(String code, String logMessage) {
    // The single message is wrapped in a one-element array for the push call.
    RemoteFlusher.push(code, new String[]{logMessage});
  }

  private static void addLocalLog(String code, String logMessage) {
    LoggerContainerManager.get2LocalContainer().insert(new LoggerContainerManager.CachedLog(code, logMessage));
  }
}
