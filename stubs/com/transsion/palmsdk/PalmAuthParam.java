// Stand-in for the client SDK's request object, which is not served: what the calling app puts
// into the intent as auth_param.
package com.transsion.palmsdk;

import java.io.Serializable;

public class PalmAuthParam implements Serializable {
    private final String appid;
    private final String state;
    private final boolean reqToken;

    public PalmAuthParam(String appid, String state, boolean reqToken) {
        this.appid = appid;
        this.state = state;
        this.reqToken = reqToken;
    }

    public String getAppid() {
        return appid;
    }

    public String getState() {
        return state;
    }

    public boolean isReqToken() {
        return reqToken;
    }
}
