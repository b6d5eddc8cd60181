/*
 * Defines the Activity lifecycle, result, permission and fold-state callbacks a listener can
 * receive, plus an adapter whose methods all do nothing, so a listener overrides only the events
 * it needs.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FunLifecycle {

    /**
     * Every method except onFoldStateChange is abstract, so a direct implementation must supply
     * all eleven of them.
     */
    public interface ILifecycleCallback {
        /**
         * 當 Activity 進入 start 状态
         */
        void onStarted();

        /**
         * 当 Activity 调用 onNewIntent 时回调
         */
        void onNewIntent(Intent intent);

        /**
         * 当 Activity 的状态从后台回到前台时回调
         */
        void onRestarted();

        /**
         * 当 Activity 与用户进行交互时回调
         */
        void onResumed();

        /**
         * 当 Activity 被创建时回调
         *
         * @param savedInstanceState 保存的数据
         */
        void onCreated(@Nullable Bundle savedInstanceState);

        /**
         * 当 Activity 被销毁时的回调
         */
        void onDestroyed();

        /**
         * 当 Activity 被暂停时回调
         */
        void onPaused();

        /**
         * 当 Activity 的界面被覆盖时回调
         */
        void onStopped();

        /**
         * 当 Activity 的配置发生变化时回调
         *
         * @param newInfo 新的配置
         */
        void onConfigurationChanged(@NonNull Configuration newInfo);

        /**
         * Activity 返回结果时回调
         */
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

        /**
         * Activity 权限申请完成回调
         */
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

        //折叠屏状态变化时回调
        default void onFoldStateChange(boolean isFoldScreenInner) {
        }
    }

    /**
     * Gives every callback an empty body so subclasses override only selected methods. It also
     * overrides the default onFoldStateChange with an empty body, so a subclass that ignores that
     * event behaves the same either way.
     */
    public static class LifecycleCallback implements ILifecycleCallback {

        public void onStarted() {
        }

        public void onNewIntent(Intent intent) {
        }

        public void onRestarted() {
        }

        public void onResumed() {
        }

        public void onCreated(@Nullable Bundle savedInstanceState) {
        }

        public void onDestroyed() {
        }

        public void onPaused() {
        }

        public void onStopped() {
        }

        public void onConfigurationChanged(@NonNull Configuration newInfo) {
        }

        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        }

        public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onFoldStateChange(boolean isOpen) {
        }

    }
}
