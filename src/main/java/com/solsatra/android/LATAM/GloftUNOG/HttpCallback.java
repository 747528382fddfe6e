package com.solsatra.android.LATAM.GloftUNOG;

/**
 * The event server session of EventSender: the server address, the request in flight and the
 * body it carries. update() hands a finished request's reply to the sender once.
 */
final class HttpCallback {
    HttpRequest request;
    String serverUrl;
    String pendingBody;
    boolean responseReceived;
    EventSender sender;
    AppInfo client;

    HttpCallback(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    final void update() {
        // Skips until there is a finished request; responseReceived makes each reply reach the
        // sender once, however often update() is called.
        if (request == null || responseReceived || request.isBusy()) {
            return;
        }
        responseReceived = true;
        if (request.responseDelay > 0) {
            sender.setDelay(request.responseDelay);
        }
        // Only status 200 counts as success; any other status reaches the sender as its number in
        // text, such as "404".
        boolean ok = request.statusCode == 200;
        sender.onResponse(ok ? request.responseBody : "" + request.statusCode, ok);
    }

    final void onError(int code, String message) {
        client.reportError(code, message, sender.getPackageUuid());
    }
}
