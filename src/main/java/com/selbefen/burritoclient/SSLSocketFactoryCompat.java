package com.selbefen.burritoclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the platform's default socket factory and turns on every TLS version each socket
 * supports. TLSv1.1 and TLSv1.2 are supported but off by default on Android 4.1 to 4.4.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

    private static final String TLS = "TLS";

    /**
     * Keep this name. OkHttp 3's single-argument sslSocketFactory reads the trust manager out of
     * the factory by reflection, and falls back to a field named delegate.
     */
    private final SSLSocketFactory delegate;

    public SSLSocketFactoryCompat() {
        try {
            SSLContext sslContext = SSLContext.getInstance(TLS);
            // Null managers and random select the platform defaults.
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No default TLS SSLContext", e);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * OkHttp uses this one to layer TLS over its connected socket.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Enables the supported protocols whose names start with TLS, so SSLv3 stays off. OkHttp's
     * ConnectionSpec later narrows this set to the versions it allows.
     */
    private static Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith(TLS)) {
                    protocols.add(protocol);
                }
            }
            if (!protocols.isEmpty()) {
                sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
            }
        }
        return socket;
    }
}
