/*
 * Runs both authorization activities end to end against a MockWebServer. The server answers with
 * the queued strings in order, one per request, whatever the path. Each test queues exactly the
 * answers its flow needs. It then checks the activity's result extras and the recorded requests,
 * in order, to see which paths, headers and bodies were sent. setUp signs in with access-1 and
 * refresh-1 before each test.
 */
package app.auth.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.CallerApp;
import app.account.sdk.core.data.remote.ApiRequester;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {
    /**
     * Authorize answers are not in the code/message/data envelope: here code is the authorization
     * code, and state matches the s1 that each request sends.
     */
    private static final String AUTHORIZED = "{\"state\":\"s1\",\"code\":\"ac9\",\"open_id\":\"o1\"}";
    private static final String TOKEN = "{\"code\":0,\"message\":\"ok\",\"data\":{\"accessToken\":\"app-at\","
            + "\"refreshToken\":\"app-rt\",\"expiresIn\":7200,\"openId\":\"o1\"}}";
    /**
     * 40055 is the code that BaseApiCallback treats as an expired session.
     */
    private static final String EXPIRED = "{\"code\":40055,\"message\":\"expired\"}";
    /**
     * Renewal answer whose tokens the repeated request and the stored session must show.
     */
    private static final String RENEWED = "{\"code\":0,\"message\":\"ok\",\"data\":{\"accessToken\":\"access-2\","
            + "\"refreshToken\":\"refresh-2\"}}";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Drops the trailing slash so that baseUrl plus a path such as "/sdk/auth/token" has no
        // double slash; a URL ending in ":1234/" becomes one ending in ":1234".
        ApiRequester.baseUrl = server.url("").toString().replaceAll("/$", "");
        CallerApp.signIn("access-1", "refresh-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Activity authorize(boolean reqToken, String... answers) throws Exception {
        return run(PalmAuthActivity2.class,
                new Intent().putExtra("auth_param", new PalmAuthParam("demo.app", "s1", reqToken)), answers);
    }

    private Activity exchange(String... answers) throws Exception {
        return run(PalmAuthActivity.class, new Intent()
                .putExtra("auth_param", new PalmAuthParam("demo.app", "s1", false)).putExtra("auth_code", "ac9"), answers);
    }

    /**
     * Answers must be queued before the activity starts, since onCreate sends the first request at
     * once.
     */
    private Activity run(Class<? extends Activity> type, Intent intent, String... answers) throws Exception {
        for (String answer : answers) {
            server.enqueue(new MockResponse().setBody(answer));
        }
        return CallerApp.run(type, intent);
    }

    /**
     * Each check first requires that the activity finished within run's wait.
     */
    private static Bundle result(Activity activity, int resultCode) {
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    private static JSONObject tokenInfo(Activity activity) throws Exception {
        return new JSONObject(result(activity, Activity.RESULT_OK).getString("token_info"));
    }

    private static void assertError(Activity activity, int errcode, String errmsg) {
        Bundle extras = result(activity, Activity.RESULT_CANCELED);
        assertEquals(errcode, extras.getInt("errcode"));
        assertEquals(errmsg, extras.getString("errmsg"));
    }

    @Test
    public void codeModeReturnsTheAuthCodeAndTheUser() throws Exception {
        Activity activity = authorize(false, AUTHORIZED);

        Bundle extras = result(activity, Activity.RESULT_OK);
        JSONObject tokenInfo = new JSONObject(extras.getString("token_info"));
        assertEquals("ac9", tokenInfo.getString("auth_code"));
        assertEquals("o1", tokenInfo.getString("open_id"));
        assertEquals("Ada", new JSONObject(extras.getString("user_info")).getString("nickName"));
        // linked_id is the hash code of the stored account's xuanniaoId as a decimal string, and
        // user_info carries the account's nickname under nickName.
        assertEquals(String.valueOf("u1001".hashCode()), extras.getString("linked_id"));
        assertEquals(activity.getPackageName(), extras.getString("linked_pkg"));
        RecordedRequest request = server.takeRequest();
        // The recorded path shows the query order, appid then state. The header shows the token
        // that signIn stored.
        assertEquals("/oauth2/authorize?appid=demo.app&state=s1", request.getPath());
        assertEquals("Bearer access-1", request.getHeader("Authorization"));
    }

    @Test
    public void tokenModeExchangesTheCodeForTokens() throws Exception {
        JSONObject tokenInfo = tokenInfo(authorize(true, AUTHORIZED, TOKEN));

        assertEquals("app-at", tokenInfo.getString("access_token"));
        assertEquals("app-rt", tokenInfo.getString("refresh_token"));
        // token_info carries the AuthTokenRes fields under snake_case keys.
        assertEquals(7200, tokenInfo.getLong("expires_in"));
        assertEquals("o1", tokenInfo.getString("open_id"));
        // Skips the authorize request. The second request is the code exchange, whose JSON body
        // carries the appid and the code taken from the authorize answer.
        server.takeRequest();
        RecordedRequest request = server.takeRequest();
        assertEquals("/sdk/auth/token", request.getPath());
        JSONObject params = new JSONObject(request.getBody().readUtf8());
        assertEquals("demo.app", params.getString("appid"));
        assertEquals("ac9", params.getString("code"));
    }

    @Test
    public void expiredSessionIsRenewedOnceAndAuthorizedAgain() throws Exception {
        // The queue order is the flow: authorize gets 40055, the renewal gets new tokens, and the
        // repeated authorize succeeds.
        assertEquals("ac9", tokenInfo(authorize(false, EXPIRED, RENEWED, AUTHORIZED)).getString("auth_code"));

        server.takeRequest();
        RecordedRequest renewal = server.takeRequest();
        assertEquals("/sdk/login/refresh-token", renewal.getPath());
        assertEquals("refresh-1", new JSONObject(renewal.getBody().readUtf8()).getString("refreshToken"));
        // The third request is the repeated authorize, sent with the renewed access token; the new
        // refresh token is stored as well.
        assertEquals("Bearer access-2", server.takeRequest().getHeader("Authorization"));
        assertEquals("refresh-2", RuntimeEnvironment.getApplication()
                .getSharedPreferences("UserSession", Context.MODE_PRIVATE).getString("refresh_token", ""));
    }

    @Test
    public void secondExpiryAfterARenewalIsAnError() throws Exception {
        // The repeated authorize is refused again and ends with the server's code and message.
        assertError(authorize(false, EXPIRED, RENEWED, EXPIRED), 40055, "expired");
        // Three requests: authorize, renewal, authorize. A fourth would mean another renewal.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void exchangeGivesTokensForTheCode() throws Exception {
        assertEquals("app-at", tokenInfo(exchange(TOKEN)).getString("access_token"));
        assertEquals("ac9", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("code"));
    }

    @Test
    public void exchangeRenewsAnExpiredSessionAndAsksAgain() throws Exception {
        // The repeated exchange sends the same code, ac9, with the renewed token.
        assertEquals("app-at", tokenInfo(exchange(EXPIRED, RENEWED, TOKEN)).getString("access_token"));

        server.takeRequest();
        assertEquals("/sdk/login/refresh-token", server.takeRequest().getPath());
        RecordedRequest again = server.takeRequest();
        assertEquals("Bearer access-2", again.getHeader("Authorization"));
        assertEquals("ac9", new JSONObject(again.getBody().readUtf8()).getString("code"));
    }

    @Test
    public void exchangeFailuresEndTheActivityWithTheirCode() throws Exception {
        assertError(exchange("{\"code\":40102,\"message\":\"invalid authorization code\"}"),
                40102, "invalid authorization code");
        // A renewal that is itself refused as expired is an error, not another renewal.
        assertError(exchange(EXPIRED, EXPIRED), 40055, "expired");
        // The count runs across this whole test on one server: 1 request for the first exchange,
        // plus 2 for the second (the exchange and its refused renewal).
        assertEquals(3, server.getRequestCount());
        // A body that is not JSON gives the local code 40104 from BaseApiCallback.
        assertEquals(40104, result(exchange("<html>"), Activity.RESULT_CANCELED).getInt("errcode"));
    }

    @Test
    public void refusalsEndTheActivityWithTheirCodeAndAFailureEvent() throws Exception {
        // Clears earlier logs, so get(0) is the entry this refusal writes.
        ShadowLog.clear();
        // A refusal carries errorCode and error_description instead of code and message, and they
        // come back as errcode and errmsg.
        assertError(authorize(false, "{\"errorCode\":40001,\"error_description\":\"appid is empty\"}"),
                40001, "appid is empty");
        assertTrue(ShadowLog.getLogsForTag("AthenaCust").get(0).msg.contains("errcode=40001"));

        // A state that differs from the requested s1 is refused on this side with 40104.
        assertError(authorize(false, AUTHORIZED.replace("s1", "other")), 40104, "state data error");
    }
}
