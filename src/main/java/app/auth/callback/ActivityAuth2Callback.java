/*
 * Handles the reply of a token request started from PalmAuthActivity2 with an authorization code.
 * On success it puts the stored account's profile and the returned tokens into a result Bundle,
 * sends a success tracking event, passes the Bundle to the activity's authManager and finishes the
 * activity. On error it forwards the server code and message to the activity and sends a failure
 * event. requestLogin repeats the token request with the same authCode.
 */
package app.auth.callback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

import app.account.sdk.core.data.local.UserSession;
import app.account.sdk.core.data.remote.BaseApiCallback;

/**
 * 封装网络请求的回调接口
 */
public class ActivityAuth2Callback extends BaseApiCallback {
    public final PalmAuthActivity2 activity;
    /**
     * Kept so that requestLogin can reissue the token request with the same code.
     */
    public final String authCode;

    public ActivityAuth2Callback(PalmAuthActivity2 activity, Context context, Class<?> responseDataType, String authCode) {
        super(context, responseDataType);

        this.activity = activity;
        this.authCode = authCode;
    }

    @Override
    public void requestLogin() {
        PalmAuthActivity2.requestToken(activity, authCode);
    }

    @Override
    public void onError(BaseData baseData, String errorMessage) {
        activity.onAuthError(baseData.code, baseData.message);

        // The failure event carries baseData.code, so the tracked errcode matches the code given
        // to onAuthError.
        Bundle bundle = new Bundle();
        bundle.putString("appid", activity.authManager.getAuthParam().getAppid());
        bundle.putString("version", "1.0.0.10");
        bundle.putString("result", "failure");
        bundle.putInt("errcode", baseData.code);

        new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle, null).submit();
    }

    @Override
    public void onSuccess(int code, Object dataObj, String msg) {
        // Reported only when the outer block throws. The inner catch below keeps Bundle-building
        // errors out of this path.
        int errorCode = 40104;
        // The cast sits outside the try, so a dataObj of another type throws to the caller instead
        // of reaching the 40104 path.
        AuthTokenRes authTokenRes = (AuthTokenRes) dataObj;
        try {
            Bundle bundle = new Bundle();

            AccountRes dbUser = UserSession.Holder.INSTANCE.getAccount();
            // 用户信息或token信息写入失败时只记录日志, 仍按成功处理
            try {
                // With no stored account the result holds only token_info. Both JSON writes share
                // one try, so a throw in the account part (for example a null xuanniaoId) also
                // leaves token_info out.
                if (null != dbUser) {
                    bundle.putString("user_info", new JSONObject()
                            .put("nickName", dbUser.nickname)
                            .put("userName", dbUser.username)
                            .put("avatarUrl", dbUser.avatarUrl).toString());

                    // Only the hashCode of xuanniaoId is sent, as a decimal string.
                    bundle.putString("linked_id", String.valueOf(dbUser.xuanniaoId.hashCode()));
                    bundle.putString("linked_pkg", activity.getPackageName());
                }

                bundle.putString("token_info", new JSONObject()
                        .put("access_token", authTokenRes.accessToken)
                        .put("refresh_token", authTokenRes.refreshToken)
                        .put("expires_in", authTokenRes.expiresIn)
                        .put("open_id", authTokenRes.openId).toString());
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
            // The error goes to the activity first, then a failure event with errcode 40104 is
            // sent. The activity is not finished on this path.
            activity.onAuthError(errorCode, e.getMessage());

            Bundle eventBundle = new Bundle();
            eventBundle.putString("appid", activity.authManager.getAuthParam().getAppid());
            eventBundle.putString("version", "1.0.0.10");
            eventBundle.putString("result", "failure");
            eventBundle.putInt("errcode", errorCode);

            new AthenaCust("sdk_auth_result", 7710).trackCommon(eventBundle, null).submit();
        }
    }
}
