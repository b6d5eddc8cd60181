/*
 * Connects a FunSdk-based view system to the host's window manager and activity lifecycle through
 * one lazily created instance. Creating the instance calls init with the current activity. init
 * hands the activity and context to FunSdk and registers once for FunViewManager view callbacks;
 * the constructor then forwards each host lifecycle event to the matching FunSdk call. addView
 * wraps each IFunView in a ViewImpl, remembers it and adds it to KGWindowManager, and removeView
 * finds that wrapper again and takes it out of both.
 */
package com.lorlabex.obterex.funbase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;
import java.util.List;

public class FunBaseAgent implements FunViewManager.ViewLifecycleCallback {
    private static FunBaseAgent instance;
    private boolean isInit;
    private final List<FunBaseAgent.ViewImpl> nativeWindows = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FunBaseAgent getInstance() {
        if (instance == null) {
            instance = new FunBaseAgent();
        }

        return instance;
    }

    /**
     * Every call with a non-null activity hands the activity and context to FunSdk, so a later
     * call can swap in a new activity; only the registration is guarded by isInit. A null activity
     * does nothing and leaves isInit false, so a later call can still register.
     */
    public synchronized void init(Activity activity) {
        if (activity != null) {
            FunSdk.setActivity(activity);
            FunSdk.setAppContext(activity.getApplicationContext());
            FunSdk.setLogEnable(KGLog.isLogD());
            if (!this.isInit) {
                this.isInit = true;

                try {
                    FunViewManager.registerViewLifecycleCallbacks(this);
                } catch (Exception e) {
                    // registration failure is ignored
                }
            }
        }
    }

    private FunBaseAgent() {
        // isInit is still false on a new instance, so this branch runs every time the constructor
        // does. The lifecycle registration sits outside init, so it happens even when init found
        // no activity.
        if (!this.isInit) {
            this.init(KGTools.getActivity());
            KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
                public void onStarted(Activity activity) {
                    super.onStarted(activity);
                    FunSdk.onStarted();
                }

                public void onResumed(Activity activity) {
                    super.onResumed(activity);
                    FunSdk.onResumed();
                }

                public void onPaused(Activity activity) {
                    super.onPaused(activity);
                    FunSdk.onPaused();
                }

                public void onStopped(Activity activity) {
                    super.onStopped(activity);
                    FunSdk.onStopped();
                }

                public void onDestroyed(Activity activity) {
                    super.onDestroyed(activity);
                    FunSdk.onDestroyed();
                }

                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
                    super.onActivityResult(activity, requestCode, resultCode, intent);
                    FunSdk.onActivityResult(requestCode, resultCode, intent);
                }
            });
        }

    }

    /**
     * Each call adds a new wrapper, even for a view already added. Any Throwable is swallowed, and
     * because the list add comes first, a failing KGWindowManager.add still leaves the wrapper in
     * the list.
     */
    public void addView(IFunView view) {
        if (view != null) {
            try {
                FunBaseAgent.ViewImpl impl = new FunBaseAgent.ViewImpl(view);
                this.nativeWindows.add(impl);
                KGWindowManager.add(impl);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    public void removeView(IFunView view) {
        if (view != null) {
            try {
                FunBaseAgent.ViewImpl impl = null;
                int index = 0;

                // Matching is by reference, so only the exact IFunView instance given to addView
                // is found, and only its first wrapper is removed. On a match the loop breaks with
                // index pointing at that entry, which is then dropped from the list. An empty list
                // leaves impl null, so nothing is removed.
                while (index < this.nativeWindows.size()) {
                    impl = this.nativeWindows.get(index);
                    if (impl != null && impl.view == view) {
                        KGWindowManager.remove(impl);
                        break;
                    }

                    ++index;
                }

                if (impl != null) {
                    this.nativeWindows.remove(index);
                }
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    /**
     * Adapts an IFunView to INativeWindow. Reads go to the wrapped view, and both close and back
     * close the current view. Most setters ignore their argument, so window settings come only
     * from the IFunView.
     */
    static class ViewImpl implements INativeWindow {
        private final IFunView view;

        public ViewImpl(IFunView view) {
            this.view = view;
        }

        public void setCanClear(boolean canClear) {
        }

        /**
         * Whether the window can be cleared follows the view's cancelable flag, the same value
         * isCancelable returns.
         */
        public boolean isCanClear() {
            return this.view.isCancelable();
        }

        public void setIsAddToWindowManager(boolean isAddWindowManager) {
        }

        public boolean isDetached() {
            return this.view.isDetached();
        }

        public void setWindowGroup(String windowGroup) {
        }

        public void setWindowIdentifier(String windowIdentity) {
        }

        public void setWindowGroupAndId(String windowGroup, String windowIdentity) {
        }

        public void closeCurrentWindow() {
            this.view.closeCurrentView();
        }

        public void onBackPressed() {
            this.view.closeCurrentView();
        }

        /**
         * Returns false regardless of setBackPressedThrough, which ignores its argument.
         */
        public boolean isBackPressedThrough() {
            return false;
        }

        public void setBackPressedThrough(boolean isBackPressedThrough) {
        }

        public View getRealView() {
            return this.view.viewImpl();
        }

        public String getWindowGroup() {
            return this.view.getGroupId();
        }

        public String getWindowIdentifier() {
            return this.view.getViewId();
        }

        public void setCancelable(boolean cancelable) {
        }

        public boolean isCancelable() {
            return this.view.isCancelable();
        }

        public void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow) {
        }
    }
}
