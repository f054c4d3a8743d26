package com.transsion.xuanniao.account.model.data;

/**
 * The signed-in account, as the sign-in screens store it in the session.
 */
public class AccountRes {
    /**
     * Stored as JSON under the key account; Gson matches these field names.
     */
    public String nickname;
    public String username;
    public String avatarUrl;
    public String xuanniaoId;
}
