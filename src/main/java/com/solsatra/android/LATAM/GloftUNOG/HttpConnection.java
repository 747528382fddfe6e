/*
 * Runs one GET on a background thread and reports its outcome only through the volatile fields,
 * which another thread polls. sendRequest clears the previous outcome, marks inProgress, starts
 * the 5 s DelayedExitTask timer and then opens the connection. The current field ties every write
 * to the newest connection: cancel clears it and a new sendRequest replaces it, so a thread still
 * running for an older request publishes nothing.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * One HTTP(S) GET of url?query on its own thread, for the profile and billing requests. The body
 * lands in response; failed is set for a network error or an HTTP error status, timedOut by
 * DelayedExitTask after 5 s.
 */
public final class HttpConnection {
    public volatile String response;
    public volatile boolean finished;
    public volatile boolean failed;
    public volatile boolean timedOut;
    public volatile boolean inProgress;
    private volatile HttpURLConnection current;

    public final void sendRequest(final String url, final String query) {
        reset();
        inProgress = true;
        DelayedExitTask.scheduleDelayedRun(5000L);
        new Thread(new Runnable() {
            public void run() {
                request(url + (url.indexOf('?') == -1 ? "?" : "&") + query);
            }
        }).start();
    }

    private void request(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            current = connection;
            if (connection instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {new TrustAllCertificates(this)}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null, hence
            // the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // After cancel or a newer sendRequest, current no longer matches, so this late answer
            // is dropped instead of overwriting the newer state.
            if (current == connection) {
                response = body.toString("UTF-8");
                failed = status >= 400;
                finished = true;
            }
        } catch (Exception e) {
            if (current == connection) {
                failed = true;
            }
        } finally {
            if (current == connection) {
                // Only the live request stops the timer and clears inProgress, so a stale thread
                // cannot end a newer request's timeout.
                DelayedExitTask.stop();
                inProgress = false;
            }
        }
    }

    /** Drops the running request; its answer is not kept. */
    public final void cancel() {
        HttpURLConnection connection = current;
        current = null;
        if (connection != null) {
            connection.disconnect();
        }
        inProgress = false;
    }

    public final void reset() {
        // Cancelling first detaches any running thread before its fields are cleared.
        cancel();
        response = null;
        finished = false;
        failed = false;
        timedOut = false;
    }

    public final boolean isInProgress() {
        return inProgress;
    }

    public final boolean hasError() {
        // True for a network failure, a status of 400 or above, or a timeout.
        return failed || timedOut;
    }
}
