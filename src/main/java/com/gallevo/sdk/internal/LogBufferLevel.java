/*
 * Defines the SDK log levels, each carrying its ZDR client level, an in-memory buffer limit and a
 * file-count cap. Each level also holds mutable state: a log list, a lock object and the header of
 * the current file. Because each enum constant is a single instance, that state is shared by every
 * user of a level.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Log levels of the SDK, each mapped to a ZDR client log level, with its own
 * log buffer and file limits.
 */

public enum LogBufferLevel {
  /**
   * The arguments are level, buffer size and then file count, so ERROR keeps a buffer of 1 entry
   * while every level caps files at 1000.
   */
  ERROR(SdkLogLevel.Error, 1, 1000),
  WARN(SdkLogLevel.Warn, 50, 1000),
  INFO(SdkLogLevel.Info, 50, 1000),
  DEBUG(SdkLogLevel.Debug, 50, 1000),
  VERBOSE(SdkLogLevel.Verbose, 75, 1000);

  private final SdkLogLevel zdrClientLogLevel;
  private final int maxFileCount;
  private final int maxBufferSize;

  private final List<SdkLogEntry> logList;
  private final Object currentFileLock;

  private LogHeader currentFileLogHeader;

  LogBufferLevel(SdkLogLevel zdrClientLogLevel, int maxBufferSize, int maxFileCount) {
    this.zdrClientLogLevel = zdrClientLogLevel;
    this.maxBufferSize = maxBufferSize;
    this.maxFileCount = maxFileCount;

    logList = new ArrayList<SdkLogEntry>();
    currentFileLock = new Object();
    currentFileLogHeader = null;
  }

  public Object getCurrentFileLock() {
    return currentFileLock;
  }

  public LogHeader getCurrentFileLogHeader() {
    return currentFileLogHeader;
  }

  public List<SdkLogEntry> getLogList() {
    return logList;
  }

  public int getMaxBufferSize() {
    return this.maxBufferSize;
  }

  /**
   * Returns the smaller of this level's cap and the configured retention count; with a configured
   * value of 20, every level gives 20.
   */
  public int getMaxFileCount(Context context) {
    SdkConfig config = GallevoSharedPreferences.getInstance(context).getSdkConfig();
    int maxConfiguredLevelSize = SdkConfigUtil.getLogConfig(config).maxRetentionFiles.shortValue();
    if (this.maxFileCount < maxConfiguredLevelSize) {
      return this.maxFileCount;
    } else {
      return maxConfiguredLevelSize;
    }
  }

  public long getMaxLevelSize(Context context) {
    // With 20 files this is 20 * 256000 / 50 = 102400.
    return ((getMaxFileCount(context) * 256000L) /
            50L);
  }

  public int getValue() {
    return zdrClientLogLevel.value;
  }

  public SdkLogLevel getZdrClientLogLevel() {
    return zdrClientLogLevel;
  }

  public void setCurrentFileLogHeader(LogHeader currentFileLogHeader) {
    this.currentFileLogHeader = currentFileLogHeader;
  }

}
