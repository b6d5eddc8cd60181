package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity events that KGSDK fans out to the helpers registered with setActivityCallback. Each
 * event has an empty default, so a helper overrides only the ones it needs.
 */
public interface IActivityCallback {
    default void onCreate() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onRestart() {
    }

    default void onDestroy() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onBackPressed() {
    }
}
