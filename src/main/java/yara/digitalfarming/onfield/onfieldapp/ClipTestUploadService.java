/*
 * Makes one blocking HTTP POST to the result server. send writes the body and then turns the reply
 * stream into text through read. The connection is disconnected on every path, including failure.
 */
package yara.digitalfarming.onfield.onfieldapp;

import com.facebook.react.bridge.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a clip test's result to the result server.
 */
public class ClipTestUploadService {

    /**
     * POSTs the body as JSON and invokes the callback once, error first: (null, answer) on a 2xx
     * answer, otherwise a text naming the failure.
     */
    public static void send(String url, String body, String authHeaderValue, Callback callback) {
        // Starts null so the finally block can tell whether openConnection was reached.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", authHeaderValue);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                // Closed in finally so the stream is released even when the write throws.
                out.close();
            }

            // getResponseCode sends the request if needed and blocks until the status line
            // arrives.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                callback.invoke(null, read(connection.getInputStream()));
            } else {
                // getErrorStream can be null when there is no error body; read then gives "", so
                // the text is just "HTTP 500: " for a 500 with no body.
                callback.invoke("HTTP " + status + ": " + read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            // For example, with no server listening the message contains "Connection refused", as
            // RNCameraServiceModuleTest checks.
            callback.invoke(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns "" for a null stream and closes the stream in every other case. It gathers all bytes
     * in 4096-byte reads before decoding, so a UTF-8 character split across two reads still
     * decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}

