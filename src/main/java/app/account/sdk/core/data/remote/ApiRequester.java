package app.account.sdk.core.data.remote;

import android.content.Context;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.account.sdk.core.data.local.UserSession;

/**
 * Sends requests to the account server with the session's access token.
 */
public class ApiRequester {
    /**
     * Where the account server is.
     */
    public static String baseUrl = "http://localhost:8080";

    /**
     * One client for every call; enqueue delivers answers on its background threads, not the main
     * thread.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Only initializes the session, so a request sent through an ApiRequester always finds it
     * initialized.
     */
    public ApiRequester(Context context) {
        UserSession.Holder.INSTANCE.init(context);
    }

    /**
     * A request to the account server that carries the session's access token.
     */
    public static Request.Builder newRequest(String url) {
        // The token is read when the builder is made, so a request built after saveToken carries
        // the renewed token.
        return new Request.Builder().url(url)
                .header("Authorization", "Bearer " + UserSession.Holder.INSTANCE.getAccessToken());
    }

    /**
     * Posts the params as a JSON object to baseUrl + path and hands the answer to the callback.
     */
    public void request(String path, HashMap<String, String> params, BaseApiCallback callback) {
        // Every value is sent as a JSON string, e.g. {"appid":"demo.app","code":"ac9"}.
        RequestBody body = RequestBody.create(new JSONObject(params).toString(), JSON);
        CLIENT.newCall(newRequest(baseUrl + path).post(body).build()).enqueue(callback);
    }
}
