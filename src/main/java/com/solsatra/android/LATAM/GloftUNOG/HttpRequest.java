/*
 * Runs one request at a time on a worker thread and exposes its result through public fields that
 * callers poll. startGet or startPost stores the URL and body and starts the thread. run picks a
 * connection class by URL scheme, sends headers and any POST body, and reads the status; only for
 * status 200 does it read the whole body into responseBody. A caller waits until isBusy returns
 * false, then reads statusCode and responseBody; failures are also reported to the optional
 * HttpCallback. close, from either thread, cancels the request and releases the streams and
 * connection.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import com.solsatra.android.wrapper.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpRequest implements Runnable
{
    private Thread worker = null;
  
    private static String userAgent = "GLOTv3/";

    /**
     * Milliseconds a start call may keep finding the request busy before it cancels it; fixed when
     * the class loads.
     */
    private static final long connectTimeout = Config.connectTimeout;
    private String url;

    private String body;  
    private javax.microedition.io.HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    public String responseBody;

    public int statusCode;

    private boolean isPost = false;
    /**
     * Volatile so that a caller polling isBusy on another thread sees the worker's writes to
     * statusCode and responseBody, which happen before busy is cleared.
     */
    private volatile boolean busy = false;
    /**
     * Set by close and checked by the worker between steps, so a close from the caller thread
     * stops a running request; the start methods clear it for each new request.
     */
    private boolean cancelled = false;

    /**
     * Time of the first start call that found the request busy; 0 otherwise.
     */
    private long connectStart;
    private HttpCallback callback = null;
    /**
     * Value of the X-ETS-delay response header, 0 when absent; responseDate holds the value
     * returned by getDate.
     */
    public int responseDelay;
    public long responseDate;

    public HttpRequest() {
      
    }

    public HttpRequest(HttpCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes any request in progress, then clears the result so a caller never sees the previous
     * body or status.
     */
    public final void reset() {
        close();
        responseBody = null;
        statusCode = 0;
    }

    /**
     * Acts only once per request because of the cancelled guard. Each resource is closed in its
     * own try, so a failure, including a null stream, does not skip the rest; clearing busy then
     * lets pollers treat the request as finished.
     */
    public final synchronized void close() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                try {
                    synchronized (connection) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                }
                try {
                    synchronized (connection) {
                        connection.close();
                    }
                } catch (Exception ex) {
                }
                try {
                    synchronized (outputStream) {
                        outputStream.close();
                    }
                } catch (Exception ex) {
                }

                outputStream = null;
            }

            inputStream = null;
            connection = null;
            busy = false;

            System.gc();
        }
    }

    public final boolean isBusy() {
        return busy;
    }

    /**
     * Starts a GET of url followed directly by appendix, unless a request is still busy. A call
     * that finds it busy starts nothing: it waits up to 50 ms, and once busy calls have gone on
     * for over connectTimeout it cancels the old request so a later call can start. Example: busy
     * calls from t=0 to t=5000 only wait, and at t=5001 the old request is closed.
     */
    public final void startGet(String url, String appendix) {
        if (connectStart == 0L) {
            connectStart = System.currentTimeMillis();
        }

        if (busy) {
            try {
                if (System.currentTimeMillis() - connectStart > connectTimeout) {
                    connectStart = 0L;
                    close();
                }
                synchronized (this) {
                    wait(50L);
                }
            }
            catch (Exception ex) { }
        } else {
            // Cleared so the timeout counts afresh the next time a call finds the request busy.
            connectStart = 0L;
            Logger.logInfo("CONNECT TO SERVER: " + url + appendix);

            // Waits for the previous worker thread, also one that a timeout closed, to end before
            // this request sets the shared fields.
            if (worker != null) {
                try {
                    worker.join();
                }
                catch (Exception ex) { }

            }

            this.isPost = false;

            // reset must run before cancelled is cleared, because its close sets cancelled; in the
            // other order the new worker would see a cancelled request and do nothing.
            reset();

            busy = true;
            cancelled = false;
            this.url = (url + appendix);
          
            worker = new Thread(this);      
            worker.start();        
        }
    }

    /**
     * Same busy and timeout handling as startGet, but sends params as the POST body to url
     * unchanged.
     */
    public final void startPost(String url, String params) {
        if (connectStart == 0L) {
            connectStart = System.currentTimeMillis();
        }

        if (busy) {
            try {
                if (System.currentTimeMillis() - connectStart > connectTimeout) {
                    connectStart = 0L;
                    close();
                }

                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            connectStart = 0L;
            Logger.logInfo("CONNECT TO SERVER: " + url + "\t" + params);

            if (worker != null) {
                try {
                    worker.join();
                }
                catch (Exception ex) {
                }
            }

            this.isPost = true;

            System.gc();

            reset();

            busy = true;
            cancelled = false;
            this.url = url;
            body = params;
            
            worker = new Thread(this);
            worker.start();        
        }
    }

    /**
     * A missing URL, or a POST without a body, ends at once with busy cleared. Otherwise run opens
     * the connection, sends the request, reads the status and, for 200, reads the body. Each stage
     * that fails clears busy and returns, and a set callback gets 1403, 1402 or 1409 for the send,
     * status and body stages.
     */
    @Override
    public final void run() {             
        
      if (this.url == null) {
            close();
            busy = false;
        } else  if ((this.isPost) && (this.body == null)) {
            close();
            busy = false; 
        }
        else {
                if (cancelled) {
                    busy = false;
                } else {
                    try {
                        javax.microedition.io.Connection instance = null;
                        String url_str = url;                        
                                          
                        // The scheme picks the connection class, and a sensor URL reuses one
                        // shared MotionSensor. A scheme not listed leaves connection null, so the
                        // next block throws and reports 1403.
                        if ("android://sensorinfo_JSR256_acceleration".equals(url_str)) {
                            if (javax.microedition.sensor.MotionSensor.instance == null) {
                                javax.microedition.sensor.MotionSensor.instance = new javax.microedition.sensor.MotionSensor();
                            }
                            instance = javax.microedition.sensor.MotionSensor.instance;
                        } else if ((url_str.startsWith("sms:")) || (url_str.startsWith("sms:".toUpperCase()))) {
                            instance = new javax.wireless.messaging.MessageConnectionImpl(url_str);
                        } else if (url_str.startsWith("http://")) {
                            instance = new javax.microedition.io.HttpConnectionImpl(url_str, 3);
                        } else if (url_str.startsWith("https://")) {
                            instance = new javax.microedition.io.HttpsConnectionImpl(url_str, 3);
                        } else if (url_str.startsWith("socket://")) {
                            instance = new javax.microedition.io.SocketConnectionImpl(url_str);
                        }
                        // A constructor or cast failure lands in the catch below, which clears
                        // busy without a callback and leaves statusCode at 0.
                        connection = (javax.microedition.io.HttpConnection) instance;       
                    } catch (Exception ex) {
                        busy = false;
                        Logger.logInfo("[Network]: (!) Failed on open HTTP connection!");
                        ex.printStackTrace();
                        return;
                    }
                    try {
                        if (isPost) 
                            connection.setRequestMethod("POST");                        
                        else             
                            connection.setRequestMethod("GET");  
                      
                        connection.setRequestProperty("Connection", "close");
                        if (userAgent != null)
                        {
                            connection.setRequestProperty("User-Agent", userAgent);
                        }

                        // GlobalDeviceIdManager requests contain this path, so only they carry the
                        // X-GL-mimetype json header.
                        if (this.url.contains("/assign_global_id/?")) {
                            connection.setRequestProperty("X-GL-mimetype", "json");
                        }

                        if (isPost) {
                            connection.setRequestProperty("Content-Type", "application/json");
                            // Content-Length counts UTF-8 bytes, not characters: a body of é is 2
                            // bytes. The body is fully written before the response is read.
                            byte[] bytes = body.getBytes("UTF-8");
                            int bodyLength = bytes.length;
                            connection.setRequestProperty("Content-Length", String.valueOf(bodyLength));
                            connection.setRequestProperty("Accept-Charset", "UTF-8");
                            connection.setRequestProperty("X-ETS-platform", "android");

                            connection.setRequestProperty("X-ETS-ggi", String.valueOf(AppInfo.getGgi()));
                            connection.setRequestProperty("X-ETS-ver", AppInfo.getVersion());

                            String sha1 = DeviceUtils.sha1(body);
                            connection.setRequestProperty("X-ETS-sha1", sha1);
                           
                            outputStream = connection.openOutputStream();                             
                            outputStream.write(bytes, 0, bodyLength);
                            outputStream.flush();
                        } 
                    } catch (Exception ex) {
                        busy = false;
                        Logger.logInfo("[Network]: (!) Failed on writing outputstream!");
                        close();
                        ex.printStackTrace();
                        if (callback != null)
                            callback.onError(1403, "[Network]: (!) Failed on writing outputstream!");
                        return;
                    }
                    try {
                        // getResponseCode completes the exchange; statusCode is set here, before
                        // busy is cleared, so pollers see it.
                        statusCode = connection.getResponseCode();

                        responseDate = connection.getDate();
                        // Defaults to 0 when the response lacks X-ETS-delay.
                        responseDelay = connection.getHeaderFieldInt("X-ETS-delay", 0);
                        
                    } catch (Exception ex) {
                        busy = false;
                        Logger.logInfo("[Network]: (!) Failed on connecting to endpoint!");
                        close();
                        ex.printStackTrace();
                        if (callback != null)
                            callback.onError(1402, "[Network]: (!) Failed on connecting to endpoint!");
                        return;
                    }
                    // Only a 200 reply has its body read. Any other status closes at once, leaving
                    // responseBody null from reset and statusCode for the caller.
                    if (statusCode == 200) {
                        if (cancelled) {
                            busy = false;
                        } else {
                            try {
                                synchronized (connection) {
                                    inputStream = connection.openInputStream();                                   
                                }
                                Thread thread = worker;
                                Thread.yield();

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[16];
                                int bytes = 0;
                                int blockSize = 16;

                                // Reads 16 bytes at a time until the end of the stream, checking
                                // cancelled before each read, so a close from another thread stops
                                // it with responseBody still null.
                                while (bytes != -1) {
                                    if (!cancelled) {
                                        bytes = inputStream.read(buffer, 0, blockSize);
                                        if (bytes == -1) {
                                            break;
                                        }

                                        baos.write(buffer, 0, bytes);
                                    } else {
                                        busy = false;
                                        return;
                                    }
                                }
                                
                                // Decodes the bytes with the platform default charset.
                                responseBody = baos.toString();
                                baos.toByteArray();
                            } catch (Exception ex) {
                                busy = false;
                                Logger.logInfo("[Network]: (!) Failed on reading content body!");
                                ex.printStackTrace();
                                if (callback != null)
                                    callback.onError(1409, "[Network]: (!) Failed on reading content body!");
                            } finally {
                                // close in finally releases the stream and connection and clears
                                // busy after responseBody is set, whether or not reading failed.
                                close();
                            }
                        }
                    } else {
                        close();
                        busy = false;
                    }
                }
        }
    }
}
