/*
 * Turns each OkHttp answer from the account server into a call of onSuccess or onError, or into a
 * session renewal. onResponse parses the envelope and dispatches on its code. For an expired
 * session, renewSession posts the stored refresh token. The renewal's own callback saves the new
 * tokens and calls requestLogin, so the subclass sends its request again with the new access
 * token. Local failures become a BaseData with code 40104, so subclasses see one error shape.
 * These methods run on OkHttp's callback thread.
 */
package app.account.sdk.core.data.remote;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.account.sdk.core.data.local.UserSession;

/**
 * Reads the account server's answer {"code","message","data"} into onSuccess or onError. An
 * expired session (40055) is renewed once, and then requestLogin asks again.
 */
public abstract class BaseApiCallback implements Callback {
    /**
     * This path also marks the renewal request's own answers: a 40055 on a path ending with it
     * goes to onError, so an expired renewal cannot start another renewal.
     */
    public static final String REFRESH_TOKEN_PATH = "/sdk/login/refresh-token";

    /**
     * Passed on to the ApiRequester of a renewal, which opens the session with it.
     */
    public final Context context;
    /**
     * Gson target for the envelope's data field, parsed only when the code is 0.
     */
    public final Class<?> responseDataType;

    public BaseApiCallback(Context context, Class<?> responseDataType) {
        this.context = context;
        this.responseDataType = responseDataType;
    }

    /**
     * Asks again, after the session has been renewed.
     */
    public abstract void requestLogin();

    public abstract void onError(BaseData baseData, String errorMessage);

    /**
     * From onResponse, code is always 0, and dataObj is of responseDataType, or null when the
     * answer has no data field.
     */
    public abstract void onSuccess(int code, Object dataObj, String msg);

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // A network failure carries the exception text both in baseData and as errorMessage, under
        // code 40104.
        onError(errorData(e.toString()), e.toString());
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        BaseData baseData;
        Object data;
        try {
            Gson gson = new Gson();
            // Anything that fails in this block, such as a body that is not a JSON object, ends in
            // onError with code 40104 instead of throwing on OkHttp's thread.
            JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
            baseData = gson.fromJson(json, BaseData.class);
            data = baseData.code == 0 ? gson.fromJson(json.get("data"), responseDataType) : null;
        } catch (Exception e) {
            onError(errorData("unreadable answer: " + e), e.toString());
            return;
        }

        // Code 0 succeeds, and 40055 renews unless the request was itself the renewal. Any other
        // code, such as 40102, goes to onError with the server's message. For example, 40055 on
        // /oauth2/authorize renews, while 40055 on /sdk/login/refresh-token is an error.
        if (baseData.code == 0) {
            onSuccess(0, data, baseData.message);
        } else if (baseData.code == 40055 && !call.request().url().encodedPath().endsWith(REFRESH_TOKEN_PATH)) {
            renewSession();
        } else {
            onError(baseData, baseData.message);
        }
    }

    private void renewSession() {
        HashMap<String, String> params = new HashMap<>();
        params.put("refreshToken", UserSession.Holder.INSTANCE.getRefreshToken());
        // The renewal is built through newRequest too, so it still carries the expired access
        // token in its header.
        new ApiRequester(context).request(REFRESH_TOKEN_PATH, params,
                new BaseApiCallback(context, LoginRes.SdkToken.class) {
                    @Override
                    public void requestLogin() {
                        BaseApiCallback.this.requestLogin();
                    }

                    @Override
                    public void onError(BaseData baseData, String errorMessage) {
                        BaseApiCallback.this.onError(baseData, errorMessage);
                    }

                    @Override
                    public void onSuccess(int code, Object dataObj, String msg) {
                        // saveToken updates the in-memory preferences at once, so the request sent
                        // by requestLogin reads the new access token. requestLogin here is this
                        // object's override, which calls the outer one.
                        UserSession.Holder.INSTANCE.saveToken((LoginRes.SdkToken) dataObj);
                        requestLogin();
                    }
                });
    }

    private static BaseData errorData(String message) {
        BaseData baseData = new BaseData();
        // Code given to failures found on this side: network errors and unreadable answers.
        baseData.code = 40104;
        baseData.message = message;
        return baseData;
    }
}
