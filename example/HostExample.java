/*
 * Drives the game activity under Robolectric from a text script: run starts the activity, then
 * hands each line either to screenshot or to evaluate. evaluate is a small recursive-descent
 * parser that resolves classes, fields, constructors and methods by reflection as it reads. The
 * parser state is the line in text and the cursor in pos, which every parsing method shares, so
 * evaluate resets both before expression runs. Overloads are chosen by pick and cost, and convert
 * then turns each number literal and the callback word into the value the chosen parameter needs.
 * Between lines, settle drains the main looper and waits on threads that weren't alive at
 * construction, and startActivities plays the activities a line launched.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lorlabex.mo.KGLifecycleUnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * The host example: does Unity's part and no more. Starts the game activity under Robolectric, then
 * runs a calls file, one call a line, the way a Unity script calls through AndroidJavaClass,
 * AndroidJavaObject and AndroidJavaProxy. Run: mvn -B -Pexample test -Dcalls=example/core.calls
 * <p>
 * A line is a static call or field (com.x.Y.method(args), com.x.Y.FIELD), or new com.x.Y(args),
 * either followed by chained calls (.method(args)) and fields. Arguments are string, number,
 * boolean and null literals, nested calls, the word activity (the running activity) and the word
 * callback (a proxy of the interface that the parameter wants, printing every call it gets).
 * "screenshot NAME.png" writes the activity's window to target/screenshots/NAME.png. Blank lines and
 * lines starting with # are skipped. After each line the main looper and the SDK's threads settle
 * (at most -Dsettle ms, 10000), and each activity that the line started is run, as the system
 * would, its result going back to the game. -Dlogcat=true prints the log too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    /**
     * Marker for the word callback. Parsing yields this one object, cost matches it only against
     * interface parameters, and convert swaps it for a printing proxy of that parameter's type, so
     * the proxy is made only once the overload is known.
     */
    private static final Object CALLBACK = new Object();
    /**
     * Threads alive when the test instance is built. busyThreads skips these, so only threads
     * started later can keep settle waiting.
     */
    private final Set<Thread> hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
    private Activity activity;
    /**
     * The line being parsed and the cursor into it. Every parsing method reads and advances them,
     * so an outer method continues where a nested one stopped.
     */
    private String text;
    private int pos;

    /** A class named on a line: its static members are called. */
    private static final class ClassRef {
        final Class<?> type;
        ClassRef(Class<?> type) { this.type = type; }
    }

    /** A number literal: its Java type is picked by the parameter that receives it. */
    private static final class Num {
        /**
         * The literal exactly as written, type suffix included (12L, 1.5f). Its text is parsed
         * only in convert, once the receiving parameter is known.
         */
        final String text;
        Num(String text) { this.text = text; }
    }

    @Test
    public void run() throws Exception {
        if ("true".equals(System.getProperty("logcat"))) ShadowLog.stream = System.out;
        // frames come only as the host's clock moves, so an endless animation lets the looper settle
        ShadowChoreographer.setPaused(true);
        String calls = System.getProperty("calls", "example/core.calls");
        // setup runs create, start, post-create, resume and visible, so the game activity is fully
        // running before any line runs.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(KGLifecycleUnityPlayerActivity.class).setup();
        activity = controller.get();
        // Lets the work posted or started at launch finish, so the first line sees a settled
        // activity.
        settle();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("screenshot ")) {
                    settle();
                    // 11 is the length of "screenshot " including its space, so the rest of the
                    // line is the file name. Settling first lets pending layout and drawing reach
                    // the picture.
                    System.out.println("  wrote " + screenshot(line.substring(11).trim()));
                    continue;
                }
                Object value = evaluate(line);
                // invoke returns Void.TYPE for a void method, so only lines with a value print
                // returned. A method that returned null still prints returned null.
                if (value != Void.TYPE) System.out.println("  returned " + show(value));
            } catch (Throwable e) {
                // Reflection wraps what the called code threw in InvocationTargetException.
                // Unwrapping it shows the game's or SDK's own exception.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("  threw " + cause);
                // Walks the cause chain and prints frames for each link. The caused by heading is
                // printed only for links other than e and its direct cause.
                for (; cause != null; cause = cause.getCause()) {
                    if (cause != e.getCause() && cause != e) System.out.println("  caused by " + cause);
                    for (StackTraceElement frame : cause.getStackTrace()) {
                        // Frames stop at the first one in this class or in the reflection
                        // machinery, so a trace shows only the called code's part.
                        if (frame.getClassName().startsWith("HostExample")
                                || frame.getClassName().startsWith("jdk.internal.reflect")) break;
                        System.out.println("    at " + frame);
                    }
                }
            }
            // Runs after every line, a failed one included, so activities the line launched are
            // played before the next line runs.
            settle();
            startActivities();
        }
        // Takes the game activity through pause, stop and destroy, so its end-of-life callbacks
        // run.
        controller.pause().stop().destroy();
    }

    /**
     * The system's part, which Robolectric leaves out: runs each activity that the game started and
     * that the build holds, and hands a finished one's result back to the game's activity.
     */
    private void startActivities() throws InterruptedException {
        ShadowActivity.IntentForResult started;
        // Takes started intents off the game activity's shadow until none is left. Intents it
        // starts while an earlier one is being played are picked up by this same loop.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("  started " + intent);
            Class<?> type = null;
            try {
                // If the intent has no explicit component, or names a class that won't load, type
                // is left null. Such an intent is only printed, and so is one naming a class that
                // isn't an activity.
                type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException ignore) {
            }
            if (type == null || !Activity.class.isAssignableFrom(type)) continue;
            // The launched activity gets the intent it was started with, so it reads the same
            // extras.
            ActivityController<? extends Activity> other =
                    Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
            settle();
            // An activity still open after settling is left running, and no result is delivered
            // for it. Only one that has finished is torn down and answered.
            if (!other.get().isFinishing()) continue;
            other.pause().stop().destroy();
            // A negative request code comes from a plain start, which expects no result.
            if (started.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(other.get());
                // Passes on the result code and data that the finished activity set. Without a
                // setResult call, they are the shadow's defaults.
                shadowOf(activity).callOnActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            settle();
        }
    }

    /** Runs posted work and lets background threads finish: until both are quiet, or 10 s. */
    private void settle() throws InterruptedException {
        // The limit comes from -Dsettle, in milliseconds, and counts from the start of this call.
        long end = System.currentTimeMillis() + Long.getLong("settle", 10000);
        int quiet = 0;
        // Needs five quiet rounds in a row. Each round moves the looper's clock 100 ms and sleeps
        // 20 ms of real time, so a settle takes at least 500 ms of looper time. Work that a thread
        // posts just after one check is still caught.
        while (quiet < 5) {
            if (System.currentTimeMillis() > end) {
                // The deadline only prints and returns, so the next line runs with work still
                // pending.
                System.out.println("  (still busy after " + Long.getLong("settle", 10000) + " ms: going on)");
                return;
            }
            // Moving the clock also runs any delayed post that falls due within the next 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // A busy round resets the count to zero, so the quiet rounds must come one after
            // another.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !busyThreads() ? quiet + 1 : 0;
        }
    }

    /** A thread that the host didn't start, running or sleeping in its work (a pool's or a selector's idle wait, or HTTP keep-alive, is neither). */
    private boolean busyThreads() {
        // Takes a fresh snapshot on each call, so threads that start or end between rounds show up
        // in the next one.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            // the JDK's HTTP keep-alive thread sleeps between requests: not busy either
            if (hostThreads.contains(t.getKey()) || stack.length == 0 || t.getKey().getName().equals("Keep-Alive-Timer")) continue;
            // a server waiting for connections (a stand-in's) sits in its selector: not busy
            if (stack[0].getClassName().startsWith("sun.nio.ch.") && stack[0].getMethodName().equals("wait")) continue;
            // A RUNNABLE thread, or one whose top frame is a sleep, counts as busy. A thread that
            // is waiting or blocked with any other top frame does not.
            if (t.getKey().getState() == Thread.State.RUNNABLE || stack[0].getMethodName().startsWith("sleep")) {
                return true;
            }
        }
        return false;
    }

    /** Draws the activity's window, then any window over it (dialogs, SDK windows), centred. */
    private String screenshot(String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that hasn't been laid out yet has zero width or height, and createBitmap
        // rejects that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Windows are drawn in the order the window manager holds them, each on top of the earlier
        // ones.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The decor is already drawn, and a window with zero width hasn't been laid out.
            if (root == decor || root.getWidth() == 0) continue;
            int save = canvas.save();
            // Centres a smaller window. A larger one is clamped to the top-left corner rather than
            // shifted off the canvas. A 600 px wide dialog on a 1080 px decor starts at x 240.
            canvas.translate(Math.max(0, (decor.getWidth() - root.getWidth()) / 2f),
                    Math.max(0, (decor.getHeight() - root.getHeight()) / 2f));
            root.draw(canvas);
            // Restoring to the saved count drops this window's translation before the next window
            // is drawn.
            canvas.restoreToCount(save);
        }
        // -Dshots changes the directory. The name may include subdirectories, and mkdirs creates
        // them.
        File file = new File(System.getProperty("shots", "target/screenshots"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // ---------------------------------------------------------------- the calls

    private Object evaluate(String line) throws Exception {
        text = line;
        pos = 0;
        Object value = expression();
        skipSpaces();
        // A line must be exactly one expression. Anything left after it, such as a stray
        // parenthesis, is an error that shows the offset.
        if (pos < text.length()) throw new IllegalArgumentException("unexpected text at " + pos + ": " + text.substring(pos));
        return value;
    }

    /**
     * Parses one value and the chain after it. For a dotted name that starts with a class, the
     * longest prefix that loads becomes a ClassRef, and the words after it are static members.
     * With com.x.Y.FIELD.m(1), if com.x.Y is the longest such prefix, used is 3: FIELD is read
     * statically, then m is called on its value.
     */
    private Object expression() throws Exception {
        skipSpaces();
        // At the end of the text, as after a trailing comma, charAt throws.
        char c = text.charAt(pos);
        Object value;
        List<String> names = new ArrayList<>();
        int used = 0;
        if (c == '"') {
            value = string();
        } else if (c == '-' || Character.isDigit(c)) {
            value = number();
        } else {
            // Keywords such as null or activity are checked only as the first word of the dotted
            // run.
            names = dottedName();
            used = 1;
            switch (names.get(0)) {
                // After new, the whole next dotted name is the class and an argument list must
                // follow. A chain can then continue on the new object.
                case "new": value = construct(findClass(String.join(".", dottedName()), true), arguments()); break;
                case "null": value = null; break;
                case "true": value = true; break;
                case "false": value = false; break;
                case "activity": value = activity; break;
                case "callback": value = CALLBACK; break;
                default:
                    // Starts one word short, so the last word is always taken as a member, never
                    // as part of the class name.
                    used = names.size() - 1;
                    while (used > 0 && findClass(String.join(".", names.subList(0, used)), false) == null) used--;
                    if (used == 0) throw new ClassNotFoundException(String.join(".", names));
                    value = new ClassRef(findClass(String.join(".", names.subList(0, used)), true));
            }
        }
        // Each pass applies the words from used on. Every word except the last is a field read,
        // and the last is a call only if a parenthesis follows. A dot after that starts a new
        // dotted run, whose words all act on the current value.
        while (true) {
            for (int i = used; i < names.size(); i++) {
                // Only the last word of a run can take arguments, because dottedName stops at the
                // parenthesis. A further .m() is handled in the next pass.
                boolean call = i == names.size() - 1 && peek('(');
                value = call ? invoke(value, names.get(i), arguments()) : field(value, names.get(i));
            }
            if (!peek('.')) return value;
            pos++;
            names = dottedName();
            used = 0;
        }
    }

    /**
     * Reads a parenthesised, comma-separated list whose items are full expressions, so nested
     * calls and chains are allowed. () gives an empty list.
     */
    private List<Object> arguments() throws Exception {
        expect('(');
        List<Object> args = new ArrayList<>();
        skipSpaces();
        if (peek(')')) { pos++; return args; }
        while (true) {
            args.add(expression());
            skipSpaces();
            if (peek(')')) { pos++; return args; }
            expect(',');
        }
    }

    /**
     * Reads words joined by dots, with spaces allowed around the dots. It stops before the first
     * other character and leaves pos there.
     */
    private List<String> dottedName() {
        List<String> names = new ArrayList<>();
        while (true) {
            skipSpaces();
            int start = pos;
            while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)))) pos++;
            if (start == pos) throw new IllegalArgumentException("name expected at " + pos);
            names.add(text.substring(start, pos));
            skipSpaces();
            if (!peek('.')) return names;
            pos++;
        }
    }

    /**
     * Starts at the opening quote. It decodes the n, t and r escapes and the four-hex-digit u
     * escape; any other escaped character, such as a quote or a backslash, stands for itself. An
     * unterminated literal runs off the end, and charAt throws.
     */
    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        while (text.charAt(pos) != '"') {
            char c = text.charAt(pos++);
            if (c == '\\') {
                c = text.charAt(pos++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'u': c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16); pos += 4; break;
                    default: break;
                }
            }
            out.append(c);
        }
        // Steps past the closing quote.
        pos++;
        return out.toString();
    }

    /**
     * Takes the first character (a minus or a digit) without checking it, then any run of digit,
     * dot, exponent, sign and suffix characters, in any order. Validity is checked only when
     * convert parses the text, so -1.5e3f and 1-2 are both kept whole.
     */
    private Num number() {
        int start = pos++;
        while (pos < text.length() && "0123456789.eE+-LlFfDd".indexOf(text.charAt(pos)) >= 0) pos++;
        return new Num(text.substring(start, pos));
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    /**
     * Skips spaces first, so callers never handle whitespace themselves. At the end of the line
     * the answer is false.
     */
    private boolean peek(char c) {
        skipSpaces();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) throw new IllegalArgumentException("'" + c + "' expected at " + pos);
        pos++;
    }

    /**
     * Tries the name as written, then with its last dot turned into $, so a.b.Outer.Inner loads
     * the nested class Outer$Inner.
     */
    private static Class<?> findClass(String name, boolean required) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                try {
                    return Class.forName(name.substring(0, dot) + "$" + name.substring(dot + 1));
                } catch (ClassNotFoundException ignore) {
                }
            }
            // When the class isn't required, a missing one gives null, and expression then tries a
            // shorter prefix.
            if (required) throw e;
            return null;
        }
    }

    /**
     * On a ClassRef, reads a public static field, or returns the Class itself for the word class.
     * On any other value, reads a public field of its runtime class. getField finds inherited
     * public fields too. A null target makes getClass throw.
     */
    private static Object field(Object target, String name) throws Exception {
        boolean isStatic = target instanceof ClassRef;
        if (isStatic && name.equals("class")) return ((ClassRef) target).type;
        Class<?> type = isStatic ? ((ClassRef) target).type : target.getClass();
        Field field = type.getField(name);
        return field.get(isStatic ? null : target);
    }

    private Object construct(Class<?> type, List<Object> args) throws Exception {
        // Convert runs only after pick, because number types and the proxy depend on the chosen
        // parameters.
        Constructor<?> best = (Constructor<?>) pick(type.getConstructors(), args);
        if (best == null) throw new NoSuchMethodException("new " + type.getName() + show(args));
        return best.newInstance(convert(best, args));
    }

    /**
     * Considers only public methods, inherited ones included, whose static modifier matches the
     * target. So a static method can't be called through an instance value, and an instance method
     * can't be called through a class name.
     */
    private Object invoke(Object target, String name, List<Object> args) throws Exception {
        if (target == null) throw new NullPointerException("calling " + name + " on null");
        boolean isStatic = target instanceof ClassRef;
        Class<?> type = isStatic ? ((ClassRef) target).type : target.getClass();
        List<Method> methods = new ArrayList<>();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) == isStatic) methods.add(m);
        }
        Method best = (Method) pick(methods.toArray(new Executable[0]), args);
        if (best == null) throw new NoSuchMethodException(type.getName() + "." + name + show(args));
        Object result = best.invoke(isStatic ? null : target, convert(best, args));
        // Void.TYPE marks a call that returned no value, which keeps it apart from a method that
        // returned null.
        return best.getReturnType() == void.class ? Void.TYPE : result;
    }

    /** The member whose parameters take the arguments; numbers prefer int, then long, float, double. */
    private static Executable pick(Executable[] candidates, List<Object> args) {
        Executable best = null;
        int bestCost = Integer.MAX_VALUE;
        for (Executable e : candidates) {
            // The argument count must match exactly; varargs are not expanded.
            if (e.getParameterCount() != args.size()) continue;
            int cost = 0;
            for (int i = 0; i < args.size() && cost >= 0; i++) {
                int c = cost(e.getParameterTypes()[i], args.get(i));
                // A -1 from any argument rules the candidate out and ends the loop early.
                cost = c < 0 ? -1 : cost + c;
            }
            // The lowest total cost wins. On a tie, the first candidate in the order reflection
            // returned is kept.
            if (cost >= 0 && cost < bestCost) {
                best = e;
                bestCost = cost;
            }
        }
        return best;
    }

    /**
     * A literal's cost is its index in this list. So for f(int) and f(long), 5 goes to int (cost 0
     * against 1), and Object, at index 11, is the last choice. A parameter type not in the list,
     * such as char, never takes a number.
     */
    private static final List<Class<?>> NUMBERS = Arrays.asList(int.class, long.class, float.class, double.class,
            short.class, byte.class, Integer.class, Long.class, Float.class, Double.class, Number.class, Object.class);

    /**
     * Returns 0 for an exact fit, a positive cost for a looser one, and -1 when the argument can't
     * be passed. Null fits any reference type.
     */
    private static int cost(Class<?> param, Object arg) {
        if (arg == null) return param.isPrimitive() ? -1 : 0;
        if (arg == CALLBACK) return param.isInterface() ? 0 : -1;
        if (arg instanceof Num) {
            boolean whole = ((Num) arg).text.matches("-?\\d+[Ll]?");
            int rank = NUMBERS.indexOf(param);
            // A literal with a dot, an exponent or an F or D suffix isn't whole. For such a
            // literal, rank % 6 < 2 together with ranks 4 and 5 rule out int, long, Integer, Long,
            // short and byte. So 1.5 goes to float (cost 2) before double (3). A whole literal
            // fits every listed type; 5L even fits an int.
            return rank < 0 || (whole ? false : rank % 6 < 2 || rank == 4 || rank == 5) ? -1 : rank;
        }
        // Needs a Boolean literal, since isInstance is false for every primitive class.
        if (param == boolean.class) return arg instanceof Boolean ? 0 : -1;
        // Object costs 1, so a more specific overload wins. Other primitive parameters never match
        // here, not even an int for an Integer that an earlier call returned.
        return param.isInstance(arg) ? (param == Object.class ? 1 : 0) : -1;
    }

    private Object[] convert(Executable e, List<Object> args) {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            Class<?> param = e.getParameterTypes()[i];
            Object arg = args.get(i);
            if (arg == CALLBACK) {
                arg = callback(param);
            } else if (arg instanceof Num) {
                // Drops a trailing type letter before parsing, so 5L passed to an int becomes 5. A
                // value outside the parameter's range throws NumberFormatException.
                String n = ((Num) arg).text.replaceAll("[LlFfDd]$", "");
                if (param == int.class || param == Integer.class) arg = Integer.parseInt(n);
                else if (param == long.class || param == Long.class) arg = Long.parseLong(n);
                else if (param == float.class || param == Float.class) arg = Float.parseFloat(n);
                else if (param == double.class || param == Double.class) arg = Double.parseDouble(n);
                else if (param == short.class) arg = Short.parseShort(n);
                else if (param == byte.class) arg = Byte.parseByte(n);
                else if (!n.matches("-?\\d+")) arg = Double.parseDouble(n);
                else arg = Long.parseLong(n) == (int) Long.parseLong(n) ? (Object) Integer.parseInt(n) : (Object) Long.parseLong(n);
            }
            out[i] = arg;
        }
        return out;
    }

    /** Like an AndroidJavaProxy: prints every call; answers a primitive's zero value, else null. */
    private static Object callback(Class<?> type) {
        // Defines the proxy in the interface's own class loader, so it implements the exact type
        // the game asked for.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // The Object methods are answered here, not printed, so logging the proxy or
                // hashing it doesn't show up as a call.
                case "toString": return "callback " + type.getName();
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: break;
            }
            System.out.println("  callback " + type.getSimpleName() + "." + method.getName()
                    + show(args == null ? new ArrayList<>() : Arrays.asList(args)));
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == void.class || !r.isPrimitive()) return null;
            // A one-element primitive array holds that type's zero, so this yields a boxed 0, 0L,
            // 0.0f and so on. char is answered directly.
            return r == char.class ? (Object) '\0' : Array.get(Array.newInstance(r, 1), 0);
        });
    }

    /**
     * Formats a value for the printed output. Strings go in quotes, argument lists in parentheses
     * and arrays in brackets, with each element formatted the same way; the parser's markers print
     * as their text.
     */
    private static String show(Object value) {
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("(");
            for (Object o : (List<?>) value) out.append(out.length() > 1 ? ", " : "").append(show(o));
            return out.append(")").toString();
        }
        if (value instanceof Num) return ((Num) value).text;
        if (value == CALLBACK) return "callback";
        if (value instanceof ClassRef) return ((ClassRef) value).type.getName();
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            String list = show(items);
            // Reuses the list form and swaps its parentheses for brackets, so an int array {1, 2}
            // prints as [1, 2].
            return "[" + list.substring(1, list.length() - 1) + "]";
        }
        return String.valueOf(value);
    }
}
