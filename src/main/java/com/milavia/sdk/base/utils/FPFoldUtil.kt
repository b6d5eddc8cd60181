/*
 * Tracks whether the current activity's window reports a folding feature and pushes that yes/no
 * state to keyed listeners. Call init first: it builds a window-layout tracker for the activity.
 * Each layout update is then posted to the UI thread and reduced to a single flag. Registered
 * callbacks receive that flag only when it changes. Listening follows the activity lifecycle,
 * added on start and removed on stop. Separate helpers query vendor fold hints through reflection
 * and a system property.
 */
package com.`milavia`.sdk.base.utils

import androidx.core.util.Consumer
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

class FPFoldUtil private constructor() {
    companion object {
        /**
         * Lazily created by getInstance; the synchronized getter keeps concurrent first calls from
         * building two instances.
         */
        private var obj: FPFoldUtil? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FPFoldUtil {
            if (obj == null) {
                obj = FPFoldUtil()
            }
            return obj!!
        }
    }


    private var windowInfoTracker: WindowInfoTrackerCallbackAdapter? = null

    /**
     * 是否是打开的
     */
    private var isOpen: Boolean? = null
    /**
     * Keyed by a caller-chosen string, so registering twice with the same key replaces the earlier
     * callback; all access goes through lock.
     */
    private val callbacks = mutableMapOf<String, ICommonCallback<Boolean>>()
    private val lock = Any()

    /**
     * Does nothing if the androidx window library is absent, if already initialized, or if no
     * activity is available; in the last case a later call can still succeed.
     */
    fun init() {
        if (!hasAndroidxWindow()) return
        if (windowInfoTracker != null) return
        val context = FunSdk.getActivity() ?: return
        windowInfoTracker = WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(context))
        // One shared listener instance, so that removal matches the registered one
        val consumer = Consumer<WindowLayoutInfo> {
            // Updates are moved to the UI thread, so isOpen is written and callbacks run there.
            ThreadUtil.runOnUI { updateFoldState(it) }
        }
        val callback = object : FunLifecycle.LifecycleCallback() {
            override fun onStarted() {
                super.onStarted()
                // The executor runs each task on the delivering thread; the consumer itself does
                // the UI hop.
                windowInfoTracker?.addWindowLayoutInfoListener(context, {
                    it.run()
                }, consumer)
            }

            override fun onStopped() {
                super.onStopped()
                windowInfoTracker?.removeWindowLayoutInfoListener(consumer)
            }
        }
        // The activity may already be started, so the listener is attached right away rather than
        // waiting for the next onStarted.
        callback.onStarted()
        FunSdk.registerLifecycleCallback(this, callback)
    }

    private fun updateFoldState(newLayoutInfo: WindowLayoutInfo) {
        for (displayFeature in newLayoutInfo.displayFeatures) {
            if (displayFeature is FoldingFeature) {
                // Any folding feature, whatever its state, counts as open; the early return makes
                // listeners fire only on a change, and since isOpen starts as null the first
                // update always notifies.
                if (isOpen == true) return
                isOpen = true
                FunLog.e("检测到有打开的折叠屏")
                onChanged(isOpen!!)
                return
            }
        }
        // No folding feature means false, with the same skip when nothing changed.
        if (isOpen == false) return
        isOpen = false
        FunLog.e("未检测到有打开的折叠屏")
        onChanged(isOpen!!)
    }

    private fun hasAndroidxWindow(): Boolean {
        return try {
            Class.forName("androidx.window.java.layout.WindowInfoTrackerCallbackAdapter")
            true
        } catch (ignored: Throwable) {
            false
        }
    }

    private fun onChanged(isOpen: Boolean) {
        // The snapshot lets callbacks register or unregister during dispatch without holding the
        // lock while they run; a throwing callback is logged and the rest still run.
        val callbackList = synchronized(lock) {
            callbacks.values.toMutableList()
        }
        callbackList.forEach { callback ->
            try {
                callback.callback(isOpen)
            } catch (e: Throwable) {
                FunLog.e("ICommonCallback callback exception", e)
            }
        }
    }

    fun registerCallback(key: String, callback: ICommonCallback<Boolean>) {
        if (!hasAndroidxWindow()) return
        synchronized(lock) {
            callbacks[key] = callback
        }
        // A new listener gets the last known state at once; if no layout update has arrived yet,
        // it waits for the first one.
        isOpen?.let {
            callback.callback(it)
        }
    }

    @Synchronized
    fun unRegisterCallback(key: String) {
        synchronized(lock) {
            callbacks.remove(key)
        }
    }

    private fun isTableTopPosture(foldFeature: FoldingFeature?): Boolean {
        // Half opened with a horizontal hinge; the book check below is the same with a vertical
        // hinge, and a null feature gives false.
        return foldFeature != null && foldFeature.state == FoldingFeature.State.HALF_OPENED &&
                foldFeature.orientation == FoldingFeature.Orientation.HORIZONTAL
    }

    private fun isBookPosture(foldFeature: FoldingFeature?): Boolean {
        return foldFeature != null && foldFeature.state == FoldingFeature.State.HALF_OPENED &&
                foldFeature.orientation == FoldingFeature.Orientation.VERTICAL
    }

    /**
     * 是否vivo折叠屏
     */
    private fun isVivoFold(): Boolean {
        try {
            val clzFtDeviceInfo = Class.forName("android.util.FtDeviceInfo")
            val foldable =
                clzFtDeviceInfo.getMethod("getDeviceType").invoke(clzFtDeviceInfo)
            FunLog.d("fold", "getDeviceType=$foldable")
            return "foldable" == foldable
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 是否oppo折叠屏
     */
    fun isOPPOFold(): Boolean {
        try {
            val clzFtDeviceInfo = Class.forName("com.oplus.content.OplusFeatureConfigManager")
            val handle = clzFtDeviceInfo.getMethod("getInstance").invoke(null)
            val usable =
                clzFtDeviceInfo.getDeclaredMethod(
                    "hasFeature", String::class.java
                ).invoke(handle, "oplus.hardware.type.fold")

            // A null or non-boolean result counts as not foldable, as does a missing class or
            // method.
            return if (usable is Boolean) usable else false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 是否小米折叠屏
     */
    fun isMiFold(): Boolean {
        // True only when the property reads 2; an unset property reads as the default 0.
        return SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2
    }
}
