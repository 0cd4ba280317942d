// Stand-in for the device's HTTP stack on HEAD requests (a device is not rebuilt): libGDX sends HEAD with
// doInput off, which Android's HttpURLConnection sends and the JDK's does not; this sends HEAD with input on.
package com.quatera.school.host;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Passes every call to the wrapped Net except HEAD requests, which it sends itself on a new thread
 * through the JDK's HttpURLConnection, then answers the listener with the status and the named
 * headers and an empty body.
 */
public class DeviceNet implements Net {
    private final Net net;

    public DeviceNet(Net net) {
        this.net = net;
    }

    @Override
    public void sendHttpRequest(final HttpRequest request, final HttpResponseListener listener) {
        if (!"HEAD".equalsIgnoreCase(request.getMethod())) {
            net.sendHttpRequest(request, listener);
            return;
        }
        new Thread(() -> {
            try {
                // Unlike libGDX, which applies request.getFollowRedirects() to the connection,
                // this stub ignores that setting and keeps HttpURLConnection's default of
                // following redirects.
                final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(request.getTimeOut());
                connection.setReadTimeout(request.getTimeOut());
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                final int status = connection.getResponseCode();
                final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), header.getValue());
                    }
                }
                connection.disconnect();
                listener.handleHttpResponse(new HttpResponse() {
                    public byte[] getResult() {
                        return new byte[0];
                    }

                    public String getResultAsString() {
                        return "";
                    }

                    public InputStream getResultAsStream() {
                        return new ByteArrayInputStream(new byte[0]);
                    }

                    public HttpStatus getStatus() {
                        return new HttpStatus(status);
                    }

                    public String getHeader(String name) {
                        final List<String> values = headers.get(name);
                        return values == null || values.isEmpty() ? null : values.get(0);
                    }

                    public Map<String, List<String>> getHeaders() {
                        return headers;
                    }
                });
            } catch (Exception e) {
                listener.failed(e);
            }
        }, "DeviceNet-HEAD").start();
    }

    @Override
    public void cancelHttpRequest(HttpRequest request) {
        net.cancelHttpRequest(request);
    }

    @Override
    public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) {
        return net.newServerSocket(protocol, hostname, port, hints);
    }

    @Override
    public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
        return net.newServerSocket(protocol, port, hints);
    }

    @Override
    public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
        return net.newClientSocket(protocol, host, port, hints);
    }

    @Override
    public boolean openURI(String uri) {
        return net.openURI(uri);
    }
}
