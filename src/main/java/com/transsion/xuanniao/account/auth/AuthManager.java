package com.transsion.xuanniao.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;

import java.util.HashMap;

/**
 * The calling app's side of an authorization activity: its request and its result.
 */
public class AuthManager {
    private final Activity activity;

    public AuthManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null when the starting intent has no auth_param extra.
     */
    public PalmAuthParam getAuthParam() {
        return (PalmAuthParam) activity.getIntent().getSerializableExtra("auth_param");
    }

    /**
     * The params of /sdk/auth/token for this app and code.
     */
    public HashMap<String, String> tokenParams(String authCode) {
        // e.g. {"appid":"demo.app","code":"ac9"} for app demo.app and code ac9.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", getAuthParam().getAppid());
        params.put("code", authCode);
        return params;
    }

    public void setResult(Bundle bundle) {
        // The caller gets RESULT_OK and reads the bundle's keys, such as token_info.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
    }

    public void setError(int code, String message) {
        // errcode is an int and errmsg a string, e.g. 40102 with "invalid authorization code".
        activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("errcode", code).putExtra("errmsg", message));
    }
}
