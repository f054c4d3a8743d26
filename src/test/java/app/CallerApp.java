/*
 * Drives the authorization activities by hand under Robolectric against a local AccountServer and
 * prints their results. authorize starts the server with the same tokens that signIn stores, so
 * the first request is accepted. It then runs PalmAuthActivity2, or PalmAuthActivity when asked
 * to. countries prints lookups from CountryData. AuthFlowTest also uses run and signIn.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.model.data.CountryData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.account.sdk.core.data.remote.ApiRequester;
import app.account.server.AccountServer;

/**
 * The calling app's part, run by name only: mvn -q test -Dtest=CallerApp#authorize (or
 * #countries) with the inputs of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerApp {
    @Test
    public void authorize() throws Exception {
        // Sends Android log output to the console, so the activities' logs show during the run.
        ShadowLog.stream = System.out;
        AccountServer server = new AccountServer("access-1", "refresh-1");
        // From here on, every request made through ApiRequester goes to the local server's
        // loopback port.
        ApiRequester.baseUrl = server.start();
        signIn("access-1", "refresh-1");
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case; when
        // it is unset, the activity runs in code mode.
        PalmAuthParam param = new PalmAuthParam(System.getProperty("appid", "demo.app"),
                System.getProperty("state", "state-1"), Boolean.getBoolean("reqToken"));
        Intent intent = new Intent().putExtra("auth_param", param);
        Class<? extends Activity> type = PalmAuthActivity2.class;
        if ("PalmAuthActivity".equals(System.getProperty("activity"))) {
            String authCode = System.getProperty("authCode");
            // Without a given code, one is fetched first by running PalmAuthActivity2 with
            // reqToken forced to false and reading auth_code from its token_info JSON.
            if (authCode == null) {
                Intent codeIntent = new Intent().putExtra("auth_param",
                        new PalmAuthParam(param.getAppid(), param.getState(), false));
                Bundle extras = shadowOf(run(PalmAuthActivity2.class, codeIntent)).getResultIntent().getExtras();
                authCode = new JSONObject(extras.getString("token_info")).getString("auth_code");
                System.out.println("auth_code from PalmAuthActivity2: " + authCode);
            }
            type = PalmAuthActivity.class;
            intent.putExtra("auth_code", authCode);
        }
        // The expiry comes after any code fetch, so only the measured activity's first request is
        // refused with 40055 and has to go through the renewal.
        if (Boolean.getBoolean("expired")) {
            server.expire();
        }
        Activity activity = run(type, intent);
        System.out.println("result code: " + shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        // Prints every extra of the result, such as token_info, or errcode and errmsg.
        for (String key : result.keySet()) {
            System.out.println(key + " = " + result.get(key));
        }
        server.stop();
    }

    @Test
    public void countries() {
        Context context = RuntimeEnvironment.getApplication();
        String sim = System.getProperty("sim");
        if (sim != null) {
            shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setSimOperator(sim);
            System.out.println("calling code for SIM " + sim + ": " + CountryData.getCountryCode(context));
        }
        String country = System.getProperty("country");
        if (country != null) {
            System.out.println(country + ": " + CountryData.getEnName(context, country)
                    + ", calling code " + CountryData.getCode(context, country));
        }
    }

    /**
     * Writes a signed-in account and its tokens as the sign-in screens would.
     */
    public static void signIn(String accessToken, String refreshToken) {
        // Writes the keys that UserSession reads, with an account JSON shaped like AccountRes.
        // commit finishes writing before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserSession", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"nickname\":\"Ada\",\"username\":\"ada@example.com\","
                        + "\"avatarUrl\":\"https://example.com/ada.png\",\"xuanniaoId\":\"u1001\"}")
                .putString("access_token", accessToken)
                .putString("refresh_token", refreshToken)
                .commit();
    }

    /**
     * Starts the activity and waits until it has finished.
     */
    public static <T extends Activity> T run(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // HTTP answers arrive on OkHttp threads, so the loop idles the main looper and sleeps 10
        // ms, at most 1000 times (about 10 s), until the activity is finishing. After that it
        // returns even an unfinished activity and leaves the check to the caller.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }
}
