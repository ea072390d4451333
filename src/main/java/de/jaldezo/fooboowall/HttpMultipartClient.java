/*
 * Collects headers, form fields and files through the add methods. send then opens a connection to
 * host plus path and streams a multipart body with every file part, then every field part, then a
 * closing boundary. It stores the answer for getResponseBody. All additions must come before send,
 * which writes them in the order they were added, and each send replaces the stored body.
 */
package de.jaldezo.fooboowall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One multipart/form-data request (files as image/jpeg parts, then the fields). The answer body is
 * kept; a failed request leaves "HTTP &lt;code&gt; ..." or the error message as body.
 */
public class HttpMultipartClient {

    private static final String CRLF = "\r\n";

    private String mHost;
    private String mPath;
    private boolean mUseSsl;
    private String mRequestMethod = "POST";
    private ArrayList<String[]> mHeaders = new ArrayList<String[]>();
    private ArrayList<String[]> mFields = new ArrayList<String[]>();
    /**
     * mFileNames, mFileStreams and mFileLengths are parallel lists kept aligned by addFile, so
     * index i of each describes the same part.
     */
    private ArrayList<String> mFileNames = new ArrayList<String>();
    private ArrayList<InputStream> mFileStreams = new ArrayList<InputStream>();
    private ArrayList<Integer> mFileLengths = new ArrayList<Integer>();
    private String mResponseBody = "";

    public HttpMultipartClient(String host, String path, boolean useSsl) {
        this.mHost = host;
        this.mPath = path;
        this.mUseSsl = useSsl;
    }

    public void setRequestMethod(String method) {
        this.mRequestMethod = method;
    }

    public void addHeader(String name, String value) {
        mHeaders.add(new String[] { name, value });
    }

    /** The part is named name, with name as its file name too. */
    public void addFile(String name, InputStream in, int length) {
        // send closes this stream once it has copied it.
        mFileNames.add(name);
        mFileStreams.add(in);
        mFileLengths.add(length);
    }

    public void addField(String name, String value) {
        mFields.add(new String[] { name, value });
    }

    /**
     * Sends the request on the calling thread. task is not told about progress: the upload
     * tasks' setProgressTitle touches their dialog, and send runs on a background thread.
     */
    public void send(Object task) throws IOException {
        // The time in milliseconds makes the boundary differ between requests. Multipart requires
        // that the boundary never occurs inside any part.
        String boundary = "----FooBooWall" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL((mUseSsl ? "https://" : "http://") + mHost + mPath).openConnection();
            conn.setRequestMethod(mRequestMethod);
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Chunked streaming sends the body as it is written, so no total Content-Length has to
            // be known in advance.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] header : mHeaders) {
                // Headers with a null value are skipped, while a null field value is sent below as
                // an empty part.
                if (header[1] != null) {
                    conn.setRequestProperty(header[0], header[1]);
                }
            }

            OutputStream out = conn.getOutputStream();
            for (int i = 0; i < mFileNames.size(); i++) {
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + mFileNames.get(i) + "\"; filename=\"" + mFileNames.get(i) + "\"" + CRLF
                        + "Content-Type: image/jpeg" + CRLF + CRLF).getBytes("UTF-8"));
                copy(mFileStreams.get(i), out, mFileLengths.get(i));
                out.write(CRLF.getBytes("UTF-8"));
            }
            for (String[] field : mFields) {
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + field[0] + "\"" + CRLF
                        + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                        + (field[1] == null ? "" : field[1]) + CRLF).getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // A non-2xx status does not throw: the body becomes "HTTP <code> " plus the error
            // body, which read turns into an empty string when the error stream is null.
            if (code >= 200 && code < 300) {
                mResponseBody = read(conn.getInputStream());
            } else {
                mResponseBody = "HTTP " + code + " " + read(conn.getErrorStream());
            }
        } catch (IOException e) {
            // The exception text is stored before rethrowing, so getResponseBody shows the failure
            // after the caller catches it.
            mResponseBody = e.toString();
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String getResponseBody() {
        return mResponseBody;
    }

    /** Copies length bytes (or up to the end of the stream) and closes the stream. */
    private static void copy(InputStream in, OutputStream out, int length) throws IOException {
        try {
            byte[] buf = new byte[8192];
            // Asks only for the bytes still left, so with length 20000 the reads request 8192,
            // 8192, then 3616. A shorter stream ends the loop early and fewer bytes are sent.
            int left = length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            in.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        // Decoding once, after all bytes are collected, keeps multi-byte UTF-8 characters that
        // were split across reads intact.
        return bos.toString("UTF-8");
    }
}
