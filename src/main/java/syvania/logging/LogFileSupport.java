/*
 * Sets up logback at runtime so root-logger output goes to an encrypted, size-rolled file, and
 * supplies the AES key and IV that EncryptedRollingFileAppender reads in its constructor.
 * configureLogging builds the encoder, appender, rolling and triggering policies, starts each one,
 * and then attaches the appender to the root logger. getSecretKey and getInitVector reuse values
 * kept Base64-encoded in local storage, and create and store random ones when none are usable. The
 * key is also cached in a static field.
 */
package syvania.logging;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import app.debug.config.LogTag;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.slf4j.LoggerFactory;

import pingidsdk.pingidentity.com.SdkLogLevels;
import syvania.SdkSession;
import syvania.internal.AppInfo;
import syvania.internal.FileUtils;
import syvania.prefs.PreferenceMgr;

public class LogFileSupport {

    /**
     * Once set, this cached key outlives later calls. When storage holds the "error" marker, the
     * cached key is returned instead of a new one.
     */
    private static Key secretKey;

    public static void configureLogging(Context applicationContext) {
        try {
            String logFileLocation = PreferenceMgr.getLogFilePath(applicationContext);

            LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();

            // Reset drops appenders from any earlier configuration, so calling this method again
            // does not attach a second file appender.
            logContext.reset();

            // __app__info__ is a placeholder replaced below. Timestamps use ISO8601 in the fixed
            // America/Denver zone, and %c.%L gives logger name and line number.
            String encoderPatternRaw = "[AuthSDK] log_time=\"%date{ISO8601,America/Denver}\" " +
                    ",thread=\"%t\" ,log_level=\"%p\" ,component=\"%c.%L\" , __app__info__  , %m";

            // Parentheses are grouping syntax in logback patterns. The version's are escaped with
            // backslashes and the package name's become spaces, so "1.6.4\\(4242\\)" prints as
            // 1.6.4(4242).
            String encoderPatternWithInfo = encoderPatternRaw.replace("__app__info__", String.format("sdk_version=\"%s\\(%s\\)\"," +
                            " apiVersion=\"%s\", osVersion=\"%s\", model=\"%s\", hosting_app_name=\"%s\" , " +
                            "hosting_app_package_id=\"%s\", hosting_app_version=\"%s\", hosting_app_build=\"%s\" " +
                            "",
                    "1.6.4", 4242, "16.0",
                    AppInfo.getOsVersion(), Build.MODEL, AppInfo.getAppLabel(applicationContext),
                    applicationContext.getApplicationInfo().packageName.replace("(", " ").replace(")", " "),
                    AppInfo.getVersionName(applicationContext), AppInfo.getVersionCode(applicationContext)
            ));

            String encoderPatternLog = encoderPatternWithInfo + " %n";

            PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
            logEncoder.setContext(logContext);
            logEncoder.setPattern(encoderPatternLog);
            logEncoder.start();

            // Building this subclass reads the key and IV at this point, so local storage must
            // already be reachable.
            RollingFileAppender<ILoggingEvent> rollingFileAppender = new EncryptedRollingFileAppender<>();
            rollingFileAppender.setName("RollingFileAppender");
            rollingFileAppender.setContext(logContext);
            rollingFileAppender.setAppend(true);
            rollingFileAppender.setFile(logFileLocation);
            rollingFileAppender.setEncoder(logEncoder);


            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(logContext);
            // With max index 1 there is only one archive, pingidsdk.1.log in the app files
            // directory, so each rollover overwrites the previous archive.
            rollingPolicy.setFileNamePattern(FileUtils.withTrailingSeparator(applicationContext.getFilesDir().getAbsolutePath()) + "pingidsdk.%i.log");
            rollingPolicy.setParent(rollingFileAppender);
            rollingPolicy.setMaxIndex(1);
            rollingPolicy.start();

            SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
            rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
            // MB_COEFFICIENT is 1024 × 1024, so the active file rolls once it grows past 1 MiB.
            triggeringPolicy.setMaxFileSize(new FileSize(FileSize.MB_COEFFICIENT));
            triggeringPolicy.setContext(logContext);
            triggeringPolicy.start();
            rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
            rollingFileAppender.setRollingPolicy(rollingPolicy);

            // Starting the appender opens the file through setOutputStream, which wraps it in the
            // cipher streams.
            rollingFileAppender.start();
            // Each start begins a new encrypted stream, which the reader can only decrypt from the
            // start of a file, so an earlier session's log is first rolled over to the archive.
            if (new File(logFileLocation).length() > 0) {
                rollingFileAppender.rollover();
            }

            Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
            rootLogger.addAppender(rollingFileAppender);
            rootLogger.setLevel(SdkLogLevels.logLevel);

            logContext.start();

            String encoderPattern = encoderPatternRaw.replace("[AuthSDK] ","").replace(" __app__info__  , ","") + " %n";

            LogTag logTag = LogTag.INSTANCE;
            Log.i("EnvironmentProxyHelper", "!BuildConfig.DEBUG");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static byte[] getInitVector(Context context) {
        // Flag 0 is Base64 DEFAULT. An empty decode result means no IV has been stored yet.
        byte[] ivData = Base64.decode(SdkSession.getInstance().getLocalStorage().getLogVector(context), 0);
        if (ivData == null || ivData.length == 0) {
            SecureRandom secureRandom = new SecureRandom();
            // 16 bytes is the AES block length, which the IvParameterSpec for this cipher
            // requires.
            ivData = new byte[16];
            secureRandom.nextBytes(ivData);
            SdkSession.getInstance().getLocalStorage().setLogVector(context, Base64.encodeToString(ivData, 0));
        }
        return ivData;
    }


    /**
     * The "error" marker calls LogKeyErrorHandler and then falls through to the cached or a newly
     * generated key. Any other stored value is decoded with flag 2 (NO_WRAP) and replaces the
     * cache, while a null value leaves the cache unchanged.
     */
    public static Key getSecretKey(Context context) throws NoSuchAlgorithmException, DecoderException {

        String logKey = SdkSession.getInstance().getLocalStorage().getLogKey(context);
        if (logKey != null && logKey.equals("error")) {
            LogKeyErrorHandler.onKeyError(context, false);
        } else if (logKey != null && !logKey.equals("error")) {
            byte[] decoded = Base64.decode(logKey, 2);
            secretKey = new SecretKeySpec(decoded, "AES");
        }
        if (secretKey == null) {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // Only a random source is given, so the key size is the provider's default.
            keyGen.init(new SecureRandom());
            secretKey = keyGen.generateKey();
            SdkSession.getInstance().clearBusy(true);
            SdkSession.getInstance().getLocalStorage().setLogKey(context, Base64.encodeToString(secretKey.getEncoded(), 2));
        }
        return secretKey;
    }
}
