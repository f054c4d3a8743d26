/*
 * Receives the raw HTTP reply of an authorization request made for PalmAuthActivity2 and decides
 * the outcome. An error reply is sent to the activity and tracked as a failure. The one exception
 * is the first reply with code 40055, which instead starts a token refresh through ApiRequester. A
 * reply that passes the state check either starts a token request with the returned code, when
 * authParam asks for tokens, or ends the flow with a result Bundle holding the code. Transport
 * failures and parse errors become error 40104.
 */
package app.auth.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import app.account.sdk.core.data.local.UserSession;
import app.account.sdk.core.data.remote.ApiRequester;
import app.account.sdk.core.data.remote.BaseApiCallback;

/**
 * 封装网络请求的回调接口
 */
public class AuthHttpCallback implements Callback {
    /**
     * Supplies the expected state and the isReqToken switch. The tracked appid is read from
     * activity.authManager instead.
     */
    public final PalmAuthParam authParam;
    public final PalmAuthActivity2 activity;

    public AuthHttpCallback(PalmAuthActivity2 activity, PalmAuthParam param) {
        this.activity = activity;
        this.authParam = param;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.d("com.palm.id.log", Log.getStackTraceString(e));
        // Transport failures are reported as 40104. Unlike the other failure events, this one
        // carries no errcode key.
        activity.onAuthError(40104, e.getMessage());

        Bundle bundle = new Bundle();
        bundle.putString("appid", activity.authManager.getAuthParam().getAppid());
        bundle.putString("version", "1.0.0.10");
        bundle.putString("result", "failure");

        new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        try {
            // string() consumes the body, so it is read once here and the text is reused for
            // logging and parsing.
            String oauth2Response = response.body().string();
            Log.d("com.palm.id.log", "onResponse code = " + response.code());
            if (response.code() != 200) {
                Log.d("com.palm.id.log", "onResponse body = " + oauth2Response);
            }

            // A body that is not JSON throws into the outer catch, giving error 40104 without a
            // tracking event.
            JSONObject jsonObject = new JSONObject(oauth2Response);
            int code = jsonObject.optInt("errorCode", 0);
            // Two error shapes are checked. A positive errorCode comes with error_description,
            // while a positive code comes with message. optInt yields 0 when the key is missing or
            // not numeric, so the string authorization code of a successful reply does not count
            // as an error here.
            if (code > 0 || jsonObject.optInt("code") > 0) {
                if (code > 0) {
                    activity.onAuthError(code, jsonObject.optString("error_description"));
                } else {
                    code = jsonObject.optInt("code");
                    String desc = jsonObject.optString("message");
                    // The tokenRefreshed flag allows one refresh per activity. A second 40055 goes
                    // to onAuthError.
                    if (code == 40055 && !activity.tokenRefreshed) {
                        activity.tokenRefreshed = true;

                        // 刷新token
                        Context appContext = activity.getApplicationContext();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("refreshToken", UserSession.Holder.INSTANCE.getRefreshToken());
                        // The refresh is sent with the stored refresh token, and its reply goes to
                        // RefreshTokenCallback.
                        new ApiRequester(appContext).request(
                                BaseApiCallback.REFRESH_TOKEN_PATH, // 接口
                                params, // 参数
                                new RefreshTokenCallback(activity, activity, LoginRes.SdkToken.class, appContext));
                    } else {
                        activity.onAuthError(code, desc);
                    }
                }

                // Every error branch reaches this failure event, including the refresh branch,
                // where errcode is 40055.
                Bundle bundle = new Bundle();
                bundle.putString("appid", activity.authManager.getAuthParam().getAppid());
                bundle.putString("version", "1.0.0.10");
                bundle.putString("result", "failure");
                bundle.putInt("errcode", code);

                new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();
                return;
            }

            // 校验state
            String state = jsonObject.getString("state");
            // getString above throws when state is missing, which leads to 40104. A mismatch
            // returns without a tracking event and without finishing the activity.
            if (!TextUtils.equals(state, authParam.getState())) {
                activity.onAuthError(40104, "state data error");
                return;
            }

            // A reply with neither an error nor code ends here, with no call to the activity.
            if (!jsonObject.has("code")) {
                return;
            }
            if (authParam.isReqToken()) {
                // When tokens are requested, the code is exchanged for tokens and no result is set
                // here.
                PalmAuthActivity2.requestToken(activity, jsonObject.getString("code"));
                return;
            }

            // 成功响应
            Bundle bundle = new Bundle();
            try {
                AccountRes dbUser = UserSession.Holder.INSTANCE.getAccount();
                // A missing account leaves only token_info. A throw in the account part skips
                // token_info too, because both share this try.
                if (null != dbUser) {
                    bundle.putString("user_info", new JSONObject()
                            .put("nickName", dbUser.nickname)
                            .put("userName", dbUser.username)
                            .put("avatarUrl", dbUser.avatarUrl).toString());

                    bundle.putString("linked_id", String.valueOf(dbUser.xuanniaoId.hashCode()));
                    bundle.putString("linked_pkg", activity.getPackageName());
                }
                // token_info here carries the authorization code rather than tokens. optString
                // gives an empty string when open_id is absent.
                bundle.putString("token_info", new JSONObject()
                        .put("auth_code", jsonObject.getString("code"))
                        .put("open_id", jsonObject.optString("open_id")).toString());
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }

            Bundle eventBundle = new Bundle();
            eventBundle.putString("appid", activity.authManager.getAuthParam().getAppid());
            eventBundle.putString("version", "1.0.0.10");
            eventBundle.putString("result", "success");

            new AthenaCust("sdk_auth_result", 7710).trackCommon(eventBundle, null).submit();

            activity.authManager.setResult(bundle);
            activity.finish();
        } catch (Exception e) {
            // Covers parse errors and missing keys from getString. It reports 40104 and sends no
            // tracking event.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            activity.onAuthError(40104, e.getMessage());
        }
    }
}
