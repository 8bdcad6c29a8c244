/*
 * Log appender whose file output is encrypted with AES in CFB8 mode and then URL-safe
 * Base64-encoded before it reaches disk. The cipher is set up once in the constructor from the key
 * and IV that LogFileSupport supplies. setOutputStream wraps every stream the parent opens,
 * including the new one after a rollover. The other overrides only delegate to the parent.
 */
package syvania.logging;

import android.util.Base64;
import android.util.Base64OutputStream;

import ch.qos.logback.core.rolling.RollingFileAppender;

import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

import syvania.SdkSession;

/**
 * An encrypted rolling appender that uses AES CFB8.
 */
class EncryptedRollingFileAppender<ILoggingEvent> extends RollingFileAppender<ILoggingEvent> {

    @Override
    public void doAppend(ILoggingEvent event) {
        super.doAppend(event);
    }

    @Override
    public void rollover() {
        super.rollover();
    }

    private Cipher cipher;

    /**
     * Needs SdkSession to already hold an application. Any failure is only printed, which leaves
     * the cipher null or uninitialized.
     */
    public EncryptedRollingFileAppender() {
        try {
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            Key key = LogFileSupport.getSecretKey(SdkSession.getInstance().getApplication());
            byte[] ivData = LogFileSupport.getInitVector(SdkSession.getInstance().getApplication());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOutputStream(OutputStream os) {
        // Plaintext is encrypted first and the ciphertext is then Base64-encoded into os, so the
        // file holds only text.
        super.setOutputStream(new CipherOutputStream(new Base64OutputStream(os, Base64.URL_SAFE), cipher));
    }

    @Override
    protected void subAppend(ILoggingEvent event) {
        super.subAppend(event);
    }

}
