/*
 * Downloads one or more URLs in the background into a single file, appending to it, and reports
 * progress and a final status to the download activity. The constructor stores the activity as
 * both owner and status listener. It also resets the static paused and progressChanged flags,
 * which every instance shares. download() streams each URL in 5000-byte chunks and calls
 * IGPDownloadFreemium.showMessage after each chunk; onPostExecute then hands the last recorded
 * status to the listener.
 */
package com.solsatra.android2d.igp;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public final class FileDownloadTask extends AsyncTask {

    /**
     * Status codes passed to DownloadStatusListener.onStatus; STATUS_ERROR covers any exception
     * raised while connecting, reading or writing.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_NO_SPACE = 1;
    private static int STATUS_ERROR = 2;

    public static boolean paused = false;
    public static boolean progressChanged = false;

    private File targetDir;
    private String fileName;
    private IGPDownloadFreemium owner;
    private DownloadStatusListener callback;
    private int status = STATUS_OK;

    public FileDownloadTask(String dir, String filename, IGPDownloadFreemium activity) {
        owner     = activity;
        callback  = owner;
        targetDir = new File(dir);
        fileName  = filename == null ? "provisional_name.apk" : filename;

        progressChanged = false;
        paused = false;
    }

    /** Lets a paused download go on. */
    final void reRunDownload() {
        paused = false;
    }

    private Long download(String... urls) {
        int count;
        FileOutputStream fostream;

        for (String url : urls) {
            try {
                byte data[] = new byte[5000];
                double nread = 0.0;
                URL u = new URL(url);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setDoOutput(false);
                c.connect();

                // Free space is checked once per URL, against the whole expected size, before
                // anything is written; without enough room the file is left untouched and the
                // status becomes STATUS_NO_SPACE.
                if (!IGPDownloadFreemium.hasFreeSpace(IGPDownloadFreemium.totalDownloadSize)) {
                    status = STATUS_NO_SPACE;
                } else {
                    // Opened in append mode, so new bytes land after whatever the file already
                    // holds.
                    fostream = new FileOutputStream(new File(targetDir, fileName), true);

                    InputStream is = c.getInputStream();
                    count = is.read(data);

                    // while paused, keep waiting without reading
                    while ((count > 0) && !isCancelled()) {
                        if (!paused) {
                            fostream.write(data, 0, count);

                            nread += count;
                            // Worked example: with totalDownloadSize 10485760 and nread 5242880,
                            // progress is 50 and the message reads 5.00MB / 10.00MB.
                            int progress = (int) (nread / IGPDownloadFreemium.totalDownloadSize * 100.0);

                            DecimalFormat df = new DecimalFormat("0.00");
                            String progressMSG = "";

                            double d = IGPDownloadFreemium.totalDownloadSize / 1024.0 / 1024.0;
                            progressMSG = df.format(nread / 1024.0 / 1024.0) + "MB" + " / " + df.format(d) + "MB";

                            progressChanged = true;

                            IGPDownloadFreemium.showMessage(progress, progressMSG);
                            count = is.read(data);
                        }
                    }

                    fostream.close();
                    // Status is overwritten for each URL, so with several URLs only the last one's
                    // outcome reaches the listener.
                    status = STATUS_OK;
                }
                c.disconnect();
            } catch (Exception e) {
                status = STATUS_ERROR;
            }

            if (isCancelled() == true) {
                break;
            }
        }

        return Long.valueOf(0);
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        // The params array must be a real String[], otherwise this cast throws.
        return download((String[]) urls);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Not reached after cancel(), since AsyncTask then calls onCancelled instead, so the
        // listener hears nothing about a cancelled download.
        callback.onStatus(status);
    }
}
