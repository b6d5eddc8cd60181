/*
 * Logs this module's name, versions and build id at debug level, swallowing any Throwable the
 * logging throws.
 */
package com.kg.sdk.push;

import android.util.Log;

@SuppressWarnings("unused")
public final class Version{

    public static void print(){
        try{
            Log.d("sdk-log-version", "module: sdk-push; dwVersion: "+ BuildConfig.KG_VERSION +"; sdkVersion: "+BuildConfig.SDK_VERSION+"; gcid: "+BuildConfig.GCID);
        }catch (Throwable ignored){ }
    }

}
