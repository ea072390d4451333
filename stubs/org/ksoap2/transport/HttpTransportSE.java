// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts the SOAP 1.1 request
// over HttpURLConnection and reads the answer into the envelope.
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpTransportSE {

    private String url;
    private int timeout = 20000;

    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Throws on an HTTP error or a SOAP Fault. */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        // This stub accepts only a SoapSerializationEnvelope, so any other SoapEnvelope fails with
        // a ClassCastException, unlike ksoap2, which writes and parses any SoapEnvelope through
        // the envelope's own methods.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        String request = env.writeRequest();
        byte[] data = request.getBytes("UTF-8");
        if (debug) {
            requestDump = request;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (headers != null) {
                for (HeaderProperty hp : headers) {
                    if (hp.getKey() != null && hp.getValue() != null) {
                        conn.setRequestProperty(hp.getKey(), hp.getValue());
                    }
                }
            }
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            if (debug) {
                responseDump = new String(answer, "UTF-8");
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            // a fault (sent with HTTP 500) is thrown by parseResponse
            env.parseResponse(new ByteArrayInputStream(answer));
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }
}
