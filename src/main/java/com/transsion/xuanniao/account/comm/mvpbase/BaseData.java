package com.transsion.xuanniao.account.comm.mvpbase;

/**
 * The account server's answer without its data: code 0 is success.
 */
public class BaseData {
    /**
     * Filled by Gson from the answer; data is read separately into the caller's type.
     */
    public int code;
    public String message;
}
