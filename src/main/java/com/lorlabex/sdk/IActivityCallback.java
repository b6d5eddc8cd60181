package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity events that KGSDK fans out to the helpers registered with setActivityCallback.
 */
public interface IActivityCallback {
    void onCreate();

    void onConfigurationChanged(Configuration newConfig);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();
}
