package com.obterex.sdk.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;
import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import testutil.UnityMessages;

/**
 * Test helper: a fresh account SDK, an activity and the account server stand-in for each test,
 * and the user's part on the screens (find, type, tap), topmost view first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    protected AccountServer server;
    protected Activity activity;
    protected UnityMessages unity;

    /** The SDK's singletons and registries, forgotten between tests. */
    private static final String[][] STATE = {
            {"com.obterex.sdk.account.FPAccountSDK", "instance"}, {"com.obterex.sdk.account.ObteRexID", "instance"},
            {"com.obterex.sdk.account.impl.AccountManager", "instance"}, {"com.obterex.sdk.account.impl.CallbackManager", "instance"},
            {"com.obterex.sdk.account.impl.ConfigManager", "instance"}, {"com.obterex.sdk.account.social.GoogleHelper", "sHelper"},
            {"com.obterex.sdk.account.presenter.FPLoadingView", "current"}, {"com.obterex.sdk.account.notify.EventHandler", "listeners"},
            {"com.lorlabex.obterex.usercenter.KGUserCenterHelper", "INSTANCE"}, {"com.milavia.sdk.base.FunSdk", "sBiInterface"},
            {"com.milavia.sdk.base.utils.FunViewManager", "sViews"}, {"com.lorlabex.tools.KGWindowManager", "sWindows"},
            {"com.obterex.sdk.account.utils.FPClickUtils", "lastClickTime"}};

    @Before
    public void setUpAccount() throws Exception {
        for (String[] s : STATE) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            if (Collection.class.isAssignableFrom(f.getType())) ((Collection<?>) f.get(null)).clear();
            else if (f.getType() == long.class) f.set(null, Long.MIN_VALUE / 2); // no tap yet
            else f.set(null, null);
        }
        // the game's activity starts the SDK, and with it FunBaseAgent, as in the game
        activity = Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup().get();
        FunSdk.setActivity(activity);
        FunSdk.setAppContext(activity);
        KGTools.setCurrentActivity(activity);
        server = AccountServer.start(0, "10001", "app-secret", "0123456789abcdef", "fedcba9876543210");
        unity = new UnityMessages();
        pause();
    }

    @After
    public void tearDownAccount() {
        unity.close();
        server.stop();
    }

    /** Runs posted work and waits for the server's answers until the condition holds (20 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : all(TextView.class)) texts.add(String.valueOf(view.getText()));
        fail("timed out waiting for " + what + ", the screen shows " + texts);
    }

    /** Lets a second of the UI's time pass, so the next tap is not a double tap. */
    protected void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** Every view of the type on screen, topmost first. */
    protected <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(content(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) collect(group.getChildAt(i), type, out);
        }
        if (type.isInstance(view)) out.add(type.cast(view));
    }

    /** The topmost text (or input hint) on screen that equals or contains the text, else null. */
    protected TextView text(String text) {
        for (TextView view : all(TextView.class)) {
            if (String.valueOf(view.getText()).equals(text)
                    || view instanceof EditText && String.valueOf(view.getHint()).equals(text)) return view;
        }
        for (TextView view : all(TextView.class)) {
            if (String.valueOf(view.getText()).contains(text)) return view;
        }
        return null;
    }

    /** The account pages on screen, bottom first. */
    protected List<FunViewGroup<?>> pages() {
        List<FunViewGroup<?>> pages = new ArrayList<>();
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof FunViewGroup) pages.add((FunViewGroup<?>) content().getChildAt(i));
        }
        return pages;
    }

    protected boolean shows(String text) {
        return text(text) != null;
    }

    protected void type(String hint, String value) {
        TextView input = text(hint);
        assertNotNull("no input " + hint, input);
        input.setText(value);
    }

    /** Taps the text, or the nearest view around it that takes taps. */
    protected void tap(String text) {
        View view = text(text);
        assertNotNull("nothing shows " + text, view);
        tap(view);
    }

    protected void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        pause();
        view.performClick();
    }

    /** Taps the index-th image that takes taps, in layout order (the login ways' icons first). */
    protected void tapIcon(int index) {
        List<ImageView> icons = new ArrayList<>();
        collect(pages().get(pages().size() - 1), ImageView.class, icons);
        icons.removeIf(icon -> !icon.hasOnClickListeners());
        tap(icons.get(icons.size() - 1 - index));
    }

    /** Logs in on the email page that shows, with the code the server sent. */
    protected void emailLogin(String email) {
        type("Enter your email", email);
        tap("Get code");
        waitFor("code page", () -> shows("Verification code"));
        type("Verification code", server.lastCode(email));
        tap("Log in");
    }

    /** Logs in on the password page that shows. */
    protected void passwordLogin(String account, String password) {
        type("Phone or email", account);
        type("Password", password);
        tap("Log in");
    }

    /** Unity's count-th message on the method, waiting for it. */
    protected JSONObject lastMessage(String method, int count) throws Exception {
        waitFor(method, () -> unity.texts(method).size() >= count);
        return new JSONObject(unity.texts(method).get(count - 1));
    }
}
