package app.account.sdk.core.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

/**
 * The signed-in account and its tokens, kept in the preferences file UserSession.
 */
public class UserSession {
    /**
     * The one shared session; init must run on it before any getter.
     */
    public static class Holder {
        public static final UserSession INSTANCE = new UserSession();
    }

    /**
     * Null until init runs, so every other method needs init first.
     */
    private SharedPreferences sp;

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("UserSession", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nobody is signed in.
     */
    public AccountRes getAccount() {
        // With no stored account the string is null, which Gson turns into null.
        return new Gson().fromJson(sp.getString("account", null), AccountRes.class);
    }

    public String getAccessToken() {
        // Empty by default, so with no token the header is "Bearer " with nothing after it.
        return sp.getString("access_token", "");
    }

    public String getRefreshToken() {
        return sp.getString("refresh_token", "");
    }

    /**
     * Stores the tokens of a renewed session.
     */
    public void saveToken(LoginRes.SdkToken token) {
        // apply updates the in-memory values at once, so the next getAccessToken already sees the
        // new token.
        sp.edit().putString("access_token", token.accessToken).putString("refresh_token", token.refreshToken).apply();
    }
}
