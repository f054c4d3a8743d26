package com.transsion.xuanniao.account.auth.data;

/**
 * The app's tokens that /sdk/auth/token gives for an authorization code.
 */
public class AuthTokenRes {
    /**
     * Gson fills these by name from data, e.g. expiresIn 7200.
     */
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
    public String openId;
}
