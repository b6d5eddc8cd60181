package com.tencent.mm.sdk.modelbase;

/** Stand-in for WeChat's request (a sign-in and pay service, not rebuilt here). */
public abstract class BaseReq {
    public String transaction;

    /** 1 sign-in, 5 pay. */
    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", transaction=" + transaction + "}";
    }
}
