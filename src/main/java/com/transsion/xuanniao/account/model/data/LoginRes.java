package com.transsion.xuanniao.account.model.data;

/**
 * Gson fills the nested SdkToken from data by field name.
 */
public class LoginRes {
    /**
     * The session's tokens, as /sdk/login/refresh-token gives them.
     */
    public static class SdkToken {
        public String accessToken;
        public String refreshToken;
    }
}
