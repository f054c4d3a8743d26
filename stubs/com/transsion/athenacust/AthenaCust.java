// Stand-in for the Athena analytics SDK, which is not served: it only logs each event with
// Log.d and sends nothing anywhere.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {
    private final String event;
    private final int tid;
    private Bundle common;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        this.common = common;
        return this;
    }

    public void submit() {
        Log.d("AthenaCust", event + " (" + tid + ") " + common);
    }
}
