package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's response (a sign-in and pay service, not rebuilt here). */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /** 1 sign-in, 5 pay: the type of the request it answers. */
    public abstract int getType();

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_COMM = -1;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_SENT_FAILED = -3;
        public static final int ERR_AUTH_DENIED = -4;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + ", errStr=" + errStr + "}";
    }
}
