/*
 * Unity player activity that relays its callbacks to shared singletons. Every lifecycle step, new
 * intent, activity result and permission result reaches KGSDK, and start, resume, pause, stop,
 * destroy and activity results also reach KGActivityLifecycle. Most methods call super first and
 * then notify, but onDestroy notifies both listeners before super.onDestroy.
 */
package com.lorlabex.mo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityPlayerActivity;

public class KGLifecycleUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The activity is registered as current and handed to KGSDK before super.onCreate, so both
        // are in place before the parent's own setup runs.
        KGTools.setCurrentActivity(this);
        KGSDK.getInstance().onCreate(this);
        super.onCreate(savedInstance);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KGSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KGSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onStart() {
        // Registered again on every start, so the current activity is set once more when this
        // activity returns after onStop.
        KGTools.setCurrentActivity(this);
        super.onStart();
        KGActivityLifecycle.instance().onStarted(this);
        KGSDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGActivityLifecycle.instance().onResumed(this);
        KGSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KGActivityLifecycle.instance().onPaused(this);
        KGSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KGActivityLifecycle.instance().onStopped(this);
        KGSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        KGSDK.getInstance().onDestroy(this);
        KGActivityLifecycle.instance().onDestroyed(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, returning true and skipping default handling, while
        // KGWindowManager reports it should be consumed; other keys and other states fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && KGWindowManager.isConsumeBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KGActivityLifecycle.instance().onActivityResult(this, requestCode, resultCode, data);
        KGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to KGPermissions before KGSDK.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KGPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KGSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
