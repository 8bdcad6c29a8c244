/*
 * Builds TLS sockets that are accepted only when the server certificate's encoded public key
 * byte-equals one of two pinned keys. createSocket(Socket, host, port, autoClose) opens a new
 * socket through Android's SSLCertificateSocketFactory, keeps only TLS 1.2 and later, sets SNI,
 * completes the handshake and then checks the pin with matchesPinnedKey. PinningTrustManager
 * applies the same check inside the SSLContext built by the constructor, which backs the
 * no-argument createSocket.
 */
package syvania.ssl;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinnedSocketFactory extends SSLSocketFactory {
    private static final Logger log = LoggerFactory.getLogger(PinnedSocketFactory.class);
    /**
     * Built once by the constructor and used only by the no-argument createSocket.
     */
    protected SSLContext sslContext = null;
    private byte[] mainPublicKey;
    private byte[] backupPublicKey;

    /**
     * The keys are compared with getPublicKey().getEncoded() of the server certificate, the X.509
     * encoded public key bytes.
     */
    public PinnedSocketFactory(byte[] mainPublicKey, byte[] backupPublicKey) throws KeyManagementException, NoSuchAlgorithmException {
        log.debug("message=\"PingIDSSLSocketFactory ctor\"");
        this.mainPublicKey = mainPublicKey;
        this.backupPublicKey = backupPublicKey;
        initSslContext();
    }

    private void initSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        log.debug("message=\"initSslContext\"");
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom leaves
        // the default source in use.
        sslContext.init(null, new TrustManager[]{new PinningTrustManager(mainPublicKey, backupPublicKey)}, null);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sock;
        X509Certificate[] certs;
        log.debug("message=\"createSocket\"");
        if (autoClose) {
            // In oder not to leave the underlying socket open
            s.close();
        }
        try {
            // A handshake timeout of 0 means none, and a null cache means sessions are not cached.
            SSLCertificateSocketFactory sslSock = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0, null);
            log.debug("message=\"setIgnoreCertificatesTrustManagerIfNeeded\"");
            // Host resolution failures are IOExceptions, so they are caught below and rethrown as
            // SSL_ERROR_CREATING_SOCKET.
            sock = (SSLSocket) sslSock.createSocket(InetAddress.getByName(host), port);
            String[] protocols = sock.getSupportedProtocols();
            // Only the supported protocols from TLS 1.2 upward are enabled; SSL and the older TLS
            // versions are left out.
            List<String> enabled = new ArrayList<>();
            for (String p : protocols) {
                // For example, supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2, TLSv1.3} leaves
                // {TLSv1.2, TLSv1.3} enabled.
                if (!p.startsWith("SSL") && !p.equals("TLSv1") && !p.equals("TLSv1.1")) {
                    enabled.add(p);
                }
            }
            sock.setEnabledProtocols(enabled.toArray(new String[0]));

            // SNI must be set before the handshake, which getSession below starts.
            setSniHostname(sslSock, sock, host);

            log.debug("message=\"verify certificate\"");
            // getSession runs the handshake if it has not happened; on failure getPeerCertificates
            // throws an IOException, which becomes SSL_ERROR_CREATING_SOCKET.
            certs = (X509Certificate[]) sock.getSession().getPeerCertificates();
        } catch (IOException e) {
            log.error("message=\"Error creating socket\"", e);
            throw new IOException("SSL_ERROR_CREATING_SOCKET");
        }
        // The pin is checked only after a completed handshake, and a mismatch is reported as
        // SSL_HANDSHAKE_FAILED.
        if (!matchesPinnedKey(certs, mainPublicKey, backupPublicKey)) {
            log.debug("message=\"Throwing SSL_HANDSHAKE_FAILED exception\"");
            throw new IOException("SSL_HANDSHAKE_FAILED");
        }
        log.debug("message=\"Create socket finished successfully\"");
        return sock;
    }

    /**
     * Returns true when the main key matches, otherwise true when the backup key matches,
     * otherwise false. certs must hold at least one certificate, or indexing it throws.
     */
    public static boolean matchesPinnedKey(X509Certificate[] certs, byte[] mainPublicKey, byte[] backupPublicKey) {
        // Only pinning the first certificate in the chain (the server certificate that should contain the public key)
        byte[] cert = certs[0].getPublicKey().getEncoded();
        if (!Arrays.equals(mainPublicKey, cert)) {
            log.error("message=\"SSL_PK_MAIN_FAILED. Try with backup\"");
            byte[] cert2 = certs[0].getPublicKey().getEncoded();
            if (!Arrays.equals(backupPublicKey, cert2)) {
                log.error("message=\"SSL_PK_BACKUP_FAILED\"");
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the SNI hostname on the given socket.
     */
    private void setSniHostname(SSLCertificateSocketFactory sslSock, SSLSocket sock, String host) {
        log.debug("message=\"Setting SNI hostname\"");
        sslSock.setHostname(sock, host);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket() throws IOException {
        // This socket uses the SSLContext with PinningTrustManager, so the pin is enforced during
        // its handshake rather than afterwards.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return null;
    }

    public static class PinningTrustManager implements X509TrustManager {

        private byte[] mainPublicKey;
        private byte[] backupPublicKey;

        protected PinningTrustManager(byte[] mainPublicKey, byte[] backupPublicKey) {
            this.mainPublicKey = mainPublicKey;
            this.backupPublicKey = backupPublicKey;
        }

        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {}

        /**
         * Throwing here makes the TLS handshake fail for a certificate whose key matches neither
         * pin.
         */
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
            if (!PinnedSocketFactory.matchesPinnedKey(x509Certificates, mainPublicKey, backupPublicKey)) {
                throw new CertificateException("SSL_HANDSHAKE_FAILED");
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Always an empty array, so no accepted issuers are advertised.
            List<X509Certificate> result = new ArrayList<>();
            return result.toArray(new X509Certificate[result.size()]);
        }
    }
}
