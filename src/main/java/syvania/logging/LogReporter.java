/*
 * Exports the SDK's log files to a server and reports the outcome through a callback. sendLogs
 * runs on its own thread and calls createZip, which builds an in-memory zip from the current log
 * and its ".0" sibling. Each log is stored Base64-encoded and AES-encrypted, so createZip decodes
 * and decrypts it line by line first. The zip is then uploaded under a name from
 * buildExportFileName, which also stores the support id later passed to the callback. The upload's
 * JWT reply decides the status, and a successful send can call clearLogFiles to delete the logs
 * and restart logging.
 */
package syvania.logging;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.DecoderException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.beans.BaseResponse;
import syvania.beans.UploadLogFileRequest;
import syvania.communication.CommunicationManager;
import syvania.communication.RequestException;
import syvania.environment.DataCenter;
import syvania.internal.AppInfo;
import syvania.internal.DeviceFingerprints;
import syvania.internal.FileUtils;
import syvania.internal.JwtUtils;
import syvania.prefs.PreferenceMgr;

public class LogReporter {

    private static final Logger log = LoggerFactory.getLogger(LogReporter.class);

    /**
     * Result codes passed to SendCallback; FAILED is the default whenever no other case applies.
     */
    public enum SendStatus {
        FILE_NOT_EXISTS, SENT, FAILED, NO_NETWORK, DEVICE_UNPAIRED
    }

    /**
     * Receives the outcome and the stored support id; it is called on the worker thread started by
     * sendLogs, not on the caller's thread.
     */
    public interface SendCallback {
        void onResult(SendStatus status, String supportId);
    }

    public void sendLogs(final Context context, final DataCenter dataCenter, final boolean clearLogFile, final boolean writeProtocol, final SendCallback callback) {
        // All file, crypto and network work runs on this new thread, so sendLogs returns at once
        // and reports only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkSession session = SdkSession.getInstance();
                String localLogFileName = PreferenceMgr.getLogFilePath(context);
                SendStatus status = SendStatus.FAILED;
                File localLogFile = new File(localLogFileName);
                if (localLogFile.exists()) {
                    try {
							CommunicationManager communicationManager = new CommunicationManager(context, dataCenter);
						// Keeps everything up to and including the last separator, e.g.
						// "/data/logs/sdk.log" gives "/data/logs/", so sibling and zip names can
						// be appended directly.
						String localLogFilePath = localLogFileName.substring(0, localLogFileName.lastIndexOf(File.separator) + 1);
                        final String zipLogFileName = localLogFile.getName() + ".zip";
			            ByteArrayOutputStream stream = createZip(localLogFilePath, localLogFile.getName(), zipLogFileName, context);
                        Log.d("LogReporter", "ZIP Log file created true");

                        UploadLogFileRequest uploadLogFileRequest = new UploadLogFileRequest();
                        uploadLogFileRequest.setLocalLogFileName(localLogFilePath + zipLogFileName);
                        uploadLogFileRequest.setExportFileName(buildExportFileName(context));
                        // A null token leaves status at FAILED, since only a parsed response can
                        // upgrade it.
                        String token = communicationManager.uploadLogFile(context, uploadLogFileRequest, writeProtocol, stream);

                        if (token != null) {
                            // The token's payload segment is Base64 JSON; decoding it yields a
                            // BaseResponse whose responseStatus drives the result.
                            String decodeString = JwtUtils.extractPayload(token);
                            String dec = new String(Base64.decode(decodeString, Base64.NO_WRAP));
                            Gson gson = new Gson();
                            int responseStatus = gson.fromJson(dec, BaseResponse.class).getResponseStatus();
                            log.info("flow=\"SEND_LOGS\", message=\"responseStatus=" + responseStatus + "\"");
                            // Only 0 and -21 are mapped; any other server code keeps FAILED.
                            if (responseStatus == 0) {
                                status = SendStatus.SENT;
                            } else if (responseStatus == -21) {
                                status = SendStatus.DEVICE_UNPAIRED;
                            }
                        }

                        // Cleanup happens only on SENT, so a failed or unpaired attempt leaves the
                        // logs in place for a retry.
                        if (SendStatus.SENT == status) {
                            if (clearLogFile) {
                                LogReporter.clearLogFiles(context, true);
                             }
                            File zipLogFile = new File(localLogFilePath + zipLogFileName);
                            if (zipLogFile.delete()) {
                                Log.v("LogReporter", "ZIP Log file deleted after sending to server");
                            } else {
                                Log.v("LogReporter", "ZIP Log file did not deleted after sending to server");
                            }
                        }
                    } catch (RequestException e) {
                        // Covers the request failure from the upload; status becomes NO_NETWORK
                        // even if the zip step had already produced a partial stream.
                        status = SendStatus.NO_NETWORK;
                    }
                } else {
                    status = SendStatus.FILE_NOT_EXISTS;
                }

                // The support id read here was written by buildExportFileName during this attempt;
                // if the file did not exist, it is whatever value was stored before.
                callback.onResult(status, session.getLocalStorage().getSupportId(context));
                log.info("message=\"starting new log file\"");
            }
        }).start();
    }

    /**
     * Deletes the current log and its rolled-over ".0" file; errors are logged, never thrown.
     */
    public static void clearLogFiles(final Context context, boolean keepLoggingOn) {
        try {
	    	String localLogFileName = PreferenceMgr.getLogFilePath(context);
            File localLogFile = new File(localLogFileName);
            localLogFile.delete();
            // String.replace swaps every ".log" occurrence, e.g. "/data/logs/sdk.log" becomes
            // "/data/logs/sdk.0.log", matching the sibling name createZip reads.
            localLogFileName = localLogFileName.replace(".log", "." + String.valueOf(0) + ".log");
            localLogFile = new File(localLogFileName);
            localLogFile.delete();
	        // Reconfiguring logging starts a fresh log file; callers pass false to leave logging
	        // stopped after the delete.
	        if (keepLoggingOn) {
                LogFileSupport.configureLogging(context);
            }
        } catch (Exception e) {
            log.error("message=\"Cannot clearLogFiles\"", e);
        }
    }

    /**
     * Builds "android_<release>_<model>_<version>_[<fingerprint>_]<yyMMddHHmmss>_<9 digits>.zip";
     * spaces in the model become underscores, e.g. "Pixel 7" gives "Pixel_7".
     */
    private String buildExportFileName(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        String fp = DeviceFingerprints.getDeviceFingerprint(context);
        String date = format.format(new Date());
        // nextInt(1000000000) yields 0 to 999999999, zero-padded to nine digits, e.g. 42 gives
        // "000000042".
        String randomNumberStr = String.format("%09d", new Random().nextInt(1000000000));
        // Persisting the random number as the support id ties the uploaded file name to the id
        // reported to the callback.
        SdkSession.getInstance().getLocalStorage().setSupportId(context, randomNumberStr);
        StringBuilder builder = new StringBuilder();
        builder.append("android_").append(Build.VERSION.RELEASE).append("_").append(Build.MODEL.replace(" ", "_"))
                .append("_").append(AppInfo.getRawVersionName(context));

        // Without a device fingerprint that segment and its underscore are omitted entirely.
        if (fp == null) {
            builder.append("_").append(String.format("%s_%s.zip", date, randomNumberStr));
        } else {
            builder.append("_").append(String.format("%s_%s_%s.zip", fp, date, randomNumberStr));
        }
        return builder.toString();
    }

    /**
     * Returns the zip bytes; on any IOException the loop stops and whatever was written so far is
     * returned.
     */
    private ByteArrayOutputStream createZip(String filePath, String logFileName, String zipFileName, Context context) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ZipOutputStream mZip = null;
        String zipEntryName = logFileName;
        String fullLogFileName = filePath + zipFileName;
        try {
            Log.d("LogReporter", "Prepare to zip. path " + filePath + " fileName: " + logFileName +
                        " zip: " + zipFileName + " fullLogFileName: " + fullLogFileName);
            mZip = new ZipOutputStream(new BufferedOutputStream(bs));
            String logFileNameWithNum;

            // the current log file and its rolled-over ".0" sibling
            for (int num = 0; num <= 1; num++) {
                if (num > 0) {
                    // For num 1, "sdk.log" becomes file "sdk.0.log" and entry "1_sdk.0" (text
                    // before the last dot, prefixed with the number); num 0 keeps "sdk.log"
                    // unchanged as its entry name.
                    logFileNameWithNum = logFileName.replace(".log", "." + Integer.valueOf(num).toString() + ".log");
                    zipEntryName = String.format(Locale.US, "%d_%s", num, logFileNameWithNum.substring(0, logFileNameWithNum.lastIndexOf(".")));
                } else {
                    logFileNameWithNum = logFileName;
                }

                File origLogFile = new File(filePath + logFileNameWithNum);
                if (origLogFile.exists()) {
                    ZipEntry entry = new ZipEntry(zipEntryName);
                    mZip.putNextEntry(entry);
                    BufferedInputStream bufferedInputStream = null;
                    try {
                        // log files are stored encrypted and Base64 encoded
                        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
                        // Key and IV come from LogFileSupport, so decryption works only with the
                        // same values used when the log was written.
                        cipher.init(Cipher.DECRYPT_MODE, LogFileSupport.getSecretKey(SdkSession.getInstance().getApplication()), new IvParameterSpec(LogFileSupport.getInitVector(SdkSession.getInstance().getApplication())));
                        // Data flows file, then URL-safe Base64 decode, then AES/CFB8 decrypt;
                        // CFB8 needs no padding, so lines can be read as a stream.
                        CipherInputStream cipherInputStream = new CipherInputStream(new Base64InputStream(new FileInputStream(filePath + logFileNameWithNum), Base64.URL_SAFE), cipher);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(cipherInputStream));
                        // The reader consumes the data; this wrapper serves as the handle closed
                        // in finally, which closes the whole stream chain including the file.
                        bufferedInputStream = new BufferedInputStream(cipherInputStream, 10240);
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // When the app is disabled, only lines containing "log_level=ERROR"
                            // are exported; otherwise every line is kept.
                            if (!SdkSession.getInstance().getLocalStorage().isAppDisabled(context) ||
                                    (SdkSession.getInstance().getLocalStorage().isAppDisabled(context) && line.contains("log_level=ERROR"))) {
                                // readLine strips terminators, so "\n" is re-added to keep one log
                                // line per zip line; bytes use the platform default charset.
                                line += "\n";
                                mZip.write(line.getBytes());
                            }
                        }
                        mZip.closeEntry();
                        Log.d("LogReporter", "Add new ZipEntry. logFileName: " + logFileNameWithNum + " zipEntryName: " + zipEntryName);
                    } catch (NoSuchAlgorithmException e) {
                        log.error("message=\"NoSuchAlgorithmException\"", e);
                    } catch (NoSuchPaddingException e) {
                        log.error("message=\"NoSuchPaddingException\"", e);
                    } catch (InvalidAlgorithmParameterException e) {
                        log.error("message=\"InvalidAlgorithmParameterException\"", e);
                    } catch (InvalidKeyException e) {
                        log.error("message=\"InvalidKeyException\"", e);
                    } catch (DecoderException e) {
                        log.error("message=\"DecoderException\"", e);
                    } finally {
                        FileUtils.closeQuietly(bufferedInputStream);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("LogReporter", "Can not find file " + fullLogFileName);
        } catch (IOException e) {
            Log.e("LogReporter", "Can not zip file " + fullLogFileName + " Reason: " + e.getMessage());
        } finally {
            // Closing the ZipOutputStream flushes the buffer and writes the zip's central
            // directory into bs; it runs before the return, so the caller receives a complete
            // archive.
            FileUtils.closeQuietly(mZip);
        }
        return bs;
    }

}
