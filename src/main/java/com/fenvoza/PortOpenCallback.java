package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The server's answer to open-tcp-port-for-test ([error, its address]): if it opened the port, the
 * client connects and has a line echoed; either way PortTestResultHandler records the outcome.
 */
public class PortOpenCallback extends GarnoLixCallback<List<Object>> {
    public final TcpPortCheckTask portChecker;
    public final int port;
    public boolean canOpen;

    public PortOpenCallback(TcpPortCheckTask portChecker, int port) {
        this.portChecker = portChecker;
        this.port = port;
    }

    @Override
    public void onResponse(List<Object> result) {
        final PortTestResultHandler handler = new PortTestResultHandler(this);
        // Success is [null, address]: a null error plus a second item. A shorter list counts as
        // failure.
        canOpen = result.size() > 1 && result.get(0) == null;
        if (!canOpen) {
            handler.onTestResult(false);
            return;
        }
        // String.valueOf turns whatever the server sent into its text form.
        final String remoteIp = String.valueOf(result.get(1));
        // The echo blocks on the network for up to 10 s, so it runs off the callback's thread.
        new WorkerThread() {
            @Override
            public void run() {
                handler.onTestResult(echo(remoteIp));
            }
        }.start();
    }

    public final boolean echo(String host) {
        // The probe is a random UUID line, so only the echo of this very probe can match.
        byte[] probe = (UUID.randomUUID() + "\n").getBytes(StandardCharsets.US_ASCII);
        try (Socket socket = new Socket()) {
            // Connecting may take up to 5 s, and each read may wait up to 5 s.
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write(probe);
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] reply = new byte[probe.length];
            // The echo may arrive in pieces, so reading goes on until the probe's length is in.
            // End of stream before that means failure.
            for (int read = 0; read < reply.length; ) {
                int n = in.read(reply, read, reply.length - read);
                if (n < 0) return false;
                read += n;
            }
            return Arrays.equals(probe, reply);
        } catch (IOException e) {
            return false;
        }
    }
}
