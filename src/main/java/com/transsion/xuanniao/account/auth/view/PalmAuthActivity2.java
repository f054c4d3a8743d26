/*
 * Starts authorizing the app named in auth_param as soon as it is created. requestAuth sends GET
 * /oauth2/authorize with appid, state and the session's access token, and hands the answer to
 * AuthHttpCallback. requestToken posts a code to /sdk/auth/token. onAuthError ends the activity
 * with RESULT_CANCELED and errcode and errmsg. Both request methods are static and take the
 * activity, so a callback can send them again after a session renewal.
 */
package com.transsion.xuanniao.account.auth.view;

import android.app.Activity;
import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.xuanniao.account.auth.AuthManager;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;

import okhttp3.HttpUrl;

import app.account.sdk.core.data.local.UserSession;
import app.account.sdk.core.data.remote.ApiRequester;
import app.auth.callback.ActivityAuth2Callback;
import app.auth.callback.AuthHttpCallback;

/**
 * Authorizes the calling app: gives it an authorization code, or with reqToken the app's tokens.
 */
public class PalmAuthActivity2 extends Activity {
    public AuthManager authManager;
    public boolean tokenRefreshed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSession.Holder.INSTANCE.init(this);
        authManager = new AuthManager(this);
        requestAuth(this);
    }

    /**
     * Builds the header from the stored access token on each call, so a call made after a renewal
     * carries the new token.
     */
    public static void requestAuth(PalmAuthActivity2 activity) {
        PalmAuthParam param = activity.authManager.getAuthParam();
        HttpUrl url = HttpUrl.get(ApiRequester.baseUrl + "/oauth2/authorize").newBuilder()
                .addQueryParameter("appid", param.getAppid())
                .addQueryParameter("state", param.getState())
                .build();
        ApiRequester.CLIENT.newCall(ApiRequester.newRequest(url.toString()).build())
                .enqueue(new AuthHttpCallback(activity, param));
    }

    public static void requestToken(PalmAuthActivity2 activity, String authCode) {
        new ApiRequester(activity).request("/sdk/auth/token", activity.authManager.tokenParams(authCode),
                new ActivityAuth2Callback(activity, activity, AuthTokenRes.class, authCode));
    }

    public void onAuthError(int code, String message) {
        authManager.setError(code, message);
        finish();
    }
}
