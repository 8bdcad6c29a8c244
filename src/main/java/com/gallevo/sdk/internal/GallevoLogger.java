/*
 * Static logging front end in which every logging call ends in one private log method. That method
 * formats the text and writes info, warn, error and other non-debug levels to Logcat. It then
 * forwards the text, with any stack trace appended, to SdkLogger when the level reaches the shared
 * minimum, which setLevel changes for all callers at once.
 */
package com.gallevo.sdk.internal;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Gallevo Logger that writes info and above to the Logcat and forwards
 * messages at or above the minimum level to the SDK log.
 */
public final class GallevoLogger {

  /**
   * Holds an android.util.Log priority; these rise from VERBOSE (2) through DEBUG, INFO and WARN
   * to ERROR (6), which is what makes the level >= minLevel test below work.
   */
  private static int  minLevel = Log.INFO;

  public static void debug(String messageFormat, Object... args) {
    log("GallevoSDKDebug", "GallevoLogger", Log.DEBUG, null, messageFormat, args);
  }

  public static void error(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.ERROR, null, messageFormat, args);
  }

  public static void info(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.INFO, null, messageFormat, args);
  }

  public static void verbose(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.VERBOSE, null, messageFormat, args);
  }

  public static void warn(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.WARN, null, messageFormat, args);
  }

  public static void debugTagged(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.DEBUG, null, messageFormat, args);
  }

  public static void log(String tag, String event, String messageFormat, Object... args) {
    log(tag, event, Log.DEBUG, null, messageFormat, args);
  }

  public static void debugWithException(String tag, String event, Throwable throwable, String format, Object... args) {
    log(tag, event, Log.DEBUG, throwable, format, args);
  }

  /**
   * Always tags entries as DebugDataManager, whatever the caller.
   */
  public static void errorWithException(String event, Throwable throwable, String format, Object... args) {
    log("DebugDataManager", event, Log.ERROR, throwable, format, args);
  }

  /**
   * Tag and event must be non-null, since isEmpty is called on them; an empty tag or event drops
   * the entry entirely, as does a call with neither a throwable nor any text.
   */
  private static void log(String tag, String event, int level, Throwable throwable, String format, Object... args) {
    if (tag.isEmpty())return;
    if (event.isEmpty())return;
    if (throwable == null && (format == null || format.isEmpty()))return;

    // Formats only when arguments are present, so a bare message containing a percent sign is kept
    // verbatim; for example, format "%d fixes" with argument 3 gives "3 fixes".
    final String msg = args.length > 0 ? String.format(Locale.US, format, args) : format;
    switch (level) {
      case Log.DEBUG:
      case Log.VERBOSE:
        // debug and verbose messages are not written to the Logcat
        break;
      case Log.INFO:
        Log.i(tag, msg, throwable);
        break;
      case Log.WARN:
        Log.w(tag, msg, throwable);
        break;
      case Log.ERROR:
        Log.e(tag, msg, throwable);
        break;
      // Levels such as ASSERT go to Logcat without the throwable.
      default:
        Log.println(level, tag, msg);
    }
    final String message;
    // The SDK log receives the text followed by the full stack trace, or just the trace when the
    // text is empty.
    if (throwable != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      throwable.printStackTrace(pw);
      if (msg != null && !msg.isEmpty()) {
        message = msg.concat(
          Strings.startBuilder("\n")
            .append(sw.toString())
            .toString()
        );
      } else {
        message = sw.toString();
      }
    } else {
      message = msg;
    }
    // With the default INFO minimum, a debug call reaches neither Logcat nor SdkLogger; after
    // setLevel(Debug) it reaches SdkLogger but still skips Logcat.
    if (level >= minLevel)
      SdkLogger.log(levelToSeverity(level), message, tag, event);
  }

  /**
   * ASSERT is folded into ERROR, and any unlisted priority maps to DEBUG.
   */
  private static LogBufferLevel levelToSeverity(int level) {
    switch (level) {
      case Log.VERBOSE:
        return LogBufferLevel.VERBOSE;
      case Log.INFO:
        return LogBufferLevel.INFO;
      case Log.WARN:
        return LogBufferLevel.WARN;
      case Log.ERROR:
      case Log.ASSERT:
        return LogBufferLevel.ERROR;
      case Log.DEBUG:
      default:
        return LogBufferLevel.DEBUG;
    }
  }
 
  public static void setLevel(SdkLogLevel level) {
    minLevel = toPriority(level);
  }

  /**
   * The level must be non-null, as switching on a null enum throws NullPointerException; unlisted
   * constants fall back to INFO.
   */
  private static int toPriority(SdkLogLevel level) {
    switch (level) {
      case Verbose:
        return Log.VERBOSE;
      case Debug:
        return Log.DEBUG;
      case Info:
        return Log.INFO;
      case Warn:
        return Log.WARN;
      case Error:
        return Log.ERROR;
      default:
        return Log.INFO;
    }
  }

  public static SdkLogLevel getLevel() {
    switch (minLevel) {
      case Log.INFO:
        return SdkLogLevel.Info;
      case Log.DEBUG:
        return SdkLogLevel.Debug;
      case Log.WARN:
        return SdkLogLevel.Warn;
      case Log.VERBOSE:
        return SdkLogLevel.Verbose;
      case Log.ERROR:
        return SdkLogLevel.Error;
      default:
        return SdkLogLevel.Debug;
    }
  }
}
