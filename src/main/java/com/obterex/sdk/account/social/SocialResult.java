/*
 * Generic outcome of a social action: a code, a message and an optional payload. The helpers use 1
 * for success; setData returns this for chaining, and toString leaves out data.
 */
package com.obterex.sdk.account.social;

public class SocialResult<T> {
    public T data;
    public int code;
    public String msg;
    public SocialResult(){
    }

    public SocialResult(String msg) {
        this.msg = msg;
    }

    public SocialResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public SocialResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "SocialResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
