/*
 * Runs a code-for-token exchange as soon as it is created. onCreate reads auth_param and auth_code
 * from its intent and posts the appid and code to /sdk/auth/token. The answer goes to
 * ActivityAuthCallback. onAuthError ends the activity with RESULT_CANCELED and the extras errcode
 * and errmsg.
 */
package com.transsion.xuanniao.account.auth.view;

import android.app.Activity;
import android.os.Bundle;

import com.transsion.xuanniao.account.auth.AuthManager;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;

import app.account.sdk.core.data.local.UserSession;
import app.account.sdk.core.data.remote.ApiRequester;
import app.auth.callback.ActivityAuthCallback;

/**
 * Exchanges the authorization code in the intent's auth_code for the app's tokens.
 */
public class PalmAuthActivity extends Activity {
    public AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session must be open before any request reads the access token for its header.
        UserSession.Holder.INSTANCE.init(this);
        authManager = new AuthManager(this);
        requestToken(this, getIntent().getStringExtra("auth_code"));
    }

    public static void requestToken(PalmAuthActivity activity, String authCode) {
        new ApiRequester(activity).request("/sdk/auth/token", activity.authManager.tokenParams(authCode),
                new ActivityAuthCallback(activity, activity, AuthTokenRes.class, authCode));
    }

    public void onAuthError(int code, String message) {
        authManager.setError(code, message);
        finish();
    }
}
