// Stand-in for the maker's concurrent-user counter SDK: plain, it keeps its settings and calls no
// address (see README, "Stand-ins").
package com.sollemex.ccusdk;

import android.content.Context;

public class SolleMexCcuSDK {
    private boolean debug;
    private String ccuUrl;

    public SolleMexCcuSDK(Context context) {
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getCcuUrl() {
        return ccuUrl;
    }

    public void setCcuUrl(String ccuUrl) {
        this.ccuUrl = ccuUrl;
    }

    public void startService() {
    }
}
