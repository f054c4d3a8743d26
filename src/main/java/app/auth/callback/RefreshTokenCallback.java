/*
 * Callback for a refresh-token request made for PalmAuthActivity2. A success saves the new tokens
 * and restarts the authorize request. An error ends the activity with the error's code and
 * message.
 */
package app.auth.callback;

import android.content.Context;

import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.LoginRes;

import app.account.sdk.core.data.local.UserSession;
import app.account.sdk.core.data.remote.BaseApiCallback;

/**
 * Stores the renewed session's tokens and authorizes again.
 */
public class RefreshTokenCallback extends BaseApiCallback {
    public final PalmAuthActivity2 activity;
    public final Context appContext;

    /**
     * responseDataType must be LoginRes.SdkToken.class, since onSuccess casts the data to it.
     */
    public RefreshTokenCallback(PalmAuthActivity2 activity, Context context, Class<?> responseDataType, Context appContext) {
        super(context, responseDataType);

        this.activity = activity;
        this.appContext = appContext;
    }

    @Override
    public void requestLogin() {
        PalmAuthActivity2.requestAuth(activity);
    }

    @Override
    public void onError(BaseData baseData, String errorMessage) {
        // Reports the message inside baseData rather than errorMessage. For unreadable answers the
        // two differ, since baseData's message has an "unreadable answer: " prefix.
        activity.onAuthError(baseData.code, baseData.message);
    }

    @Override
    public void onSuccess(int code, Object dataObj, String msg) {
        UserSession.Holder.INSTANCE.saveToken((LoginRes.SdkToken) dataObj);
        requestLogin();
    }
}
