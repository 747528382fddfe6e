/*
 * Connection fields that start unset: lastUrl null, lastMessage empty, inactive, zero retries.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.util.ArrayList;

public class ConnectionState {
    String lastUrl = null;
    private boolean active = false;
    String lastMessage = "";
    private int retryCount = 0;

    public ConnectionState() {
        new ArrayList<String>();
    }
}
