package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.Host;
import standin.StandInRunner;
import standin.StandInServer;

/**
 * The engine host's part, for starting a program by hand (test code; run with the program module's test class
 * path). It builds the program's launcher activity as Android would, with its Application, starts the stand-in
 * server, then plays the host: each argument is one step, and after each step the main looper is idled and what
 * the engine stand-in received ({@link Host}) and the texts of the windows now showing are printed.
 * <ul>
 * <li>{@code Name} or {@code Name=a b c}: a public method of the front activity (or of the classes named by
 * -Dlaunch.host) with those String arguments;</li>
 * <li>{@code Class.method=a b}: a static method (or an instance method of the class's getInstance()/get()/new
 * instance); Class is a full name or one found in the packages of -Dlaunch.packages;</li>
 * <li>{@code type:<view-id-name>=<text>} (a row that holds an edit field takes the text there), {@code click:<view-id-name or shown text>} (a list row's text clicks
 * that row), {@code tap:<view-id-name>} (a touch, for views that answer touches rather than clicks; one that
 * takes none gets it through its window), {@code drag:<view-id-name>=<view-id-name or shown text>} (drags a view's
 * window onto another view, which may show once the drag has started),
 * {@code back}, {@code wait=<ms>}, {@code allow} / {@code deny} (the user's answer to the last permission
 * request).</li>
 * <li>An Intent argument is given as the address of its data (what a picker activity answers).</li>
 * <li>{@code {name}} in a step: the latest value of that JSON field in what the host received (see fill).</li>
 * </ul>
 * In a step, {@code $_} stands for what the step before returned (a code the player was sent, an id). Steps in
 * -Dlaunch.before (separated by {@code ;}) run before the launcher activity starts, for instance to set a stand-in
 * server's state.
 */
@RunWith(StandInRunner.class)
public class Launch {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private int hostSeen;
    private String last = "";
    private int toastsSeen;
    private static final List<String> results = new ArrayList<>();
    private ShadowActivity.PermissionsRequest asked;

    public static void main(String[] args) {
        int status = 1;
        try {
            StandInServer.start();
            System.setProperty("launch.args", String.join("\u0000", args));
            Result result = new JUnitCore().run(Launch.class);
            for (Failure f : result.getFailures()) {
                System.err.println(f.getTrace());
            }
            status = result.wasSuccessful() ? 0 : 1;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            System.exit(status);
        }
    }

    @Test
    public void run() throws Exception {
        String raw = System.getProperty("launch.args", "");
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("> start " + name + " (application " + app.getClass().getName() + ")");
        main.setComponent(new ComponentName(app, name));
        // as on a device, the public folders (Download, ...) are on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        for (String step : System.getProperty("launch.before", "").split(";")) {
            if (!step.isEmpty()) {
                System.out.println("> " + step);
                step(step);
            }
        }
        open(main);
        settle(Duration.ofMillis(Long.getLong("launch.settle", 3000)));
        print();
        for (String given : raw.isEmpty() ? new String[0] : raw.split("\u0000")) {
            String step = fill(given);
            System.out.println("> " + step);
            try {
                step(step);
            } catch (Throwable t) {
                System.out.println("! " + t);
                t.printStackTrace();
            }
            settle(Duration.ofMillis(Long.getLong("launch.settle", 3000)));
            print();
        }
    }

    private void step(String step) throws Exception {
        step = step.replace("$_", last);
        if (step.equals("back")) {
            View window = frontWindow();
            if (front() != null && window == front().getWindow().getDecorView()) {
                front().onBackPressed();
            } else if (window != null) {
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                        android.view.KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                        android.view.KeyEvent.KEYCODE_BACK));
            }
        } else if (step.equals("allow") || step.equals("deny")) {
            Device.answerPermissions(front(), step.equals("allow"));
        } else if (step.startsWith("wait=")) {
            settle(Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("type:")) {
            int eq = step.indexOf('=');
            View v = editField(find(step.substring(5, eq)));
            ((TextView) v).setText(step.substring(eq + 1));
        } else if (step.startsWith("click:")) {
            View v = find(step.substring(6));
            AdapterView<?> list = v.isClickable() ? null : listOf(v);
            if (list != null) {
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else if (!v.isClickable() && clickableParent(v) != null) {
                // a row's text: the row takes the click (a list that is no AdapterView, such as a RecyclerView)
                clickableParent(v).performClick();
            } else if (!v.performClick()) {
                v.callOnClick();
            }
        } else if (step.startsWith("tap:")) {
            View v = find(step.substring(4));
            // a view that takes no touch gets it through its window, at its place, as a finger's would
            View to = touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f) ? v : v.getRootView();
            float[] at = to == v ? new float[] {v.getWidth() / 2f, v.getHeight() / 2f} : centre(v);
            if (to != v) {
                touch(to, MotionEvent.ACTION_DOWN, at[0], at[1]);
            }
            touch(to, MotionEvent.ACTION_UP, at[0], at[1]);
        } else if (step.startsWith("drag:")) {
            int eq = step.indexOf('=');
            View v = find(step.substring(5, eq));
            View window = v.getRootView();
            float[] from = centre(v);
            touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
            touch(window, MotionEvent.ACTION_MOVE, from[0] + 100, from[1] + 100);
            settle(Duration.ofMillis(300));
            // the target may show once the drag has started
            float[] to = centre(find(step.substring(eq + 1)));
            touch(window, MotionEvent.ACTION_MOVE, to[0], to[1]);
            settle(Duration.ofMillis(300));
            touch(window, MotionEvent.ACTION_UP, to[0], to[1]);
        } else {
            int eq = step.indexOf('=');
            String target = eq < 0 ? step : step.substring(0, eq);
            String[] args = eq < 0 || eq == step.length() - 1 ? new String[0] : step.substring(eq + 1).split(" ");
            Object result = call(target, args);
            if (result != null) {
                System.out.println("= " + result);
                last = String.valueOf(result);
                results.add(last);
            }
        }
    }

    /**
     * {name} in a step is the value of the JSON field name in the latest host line (or step result) that has one, with the character
     * given by -Dlaunch.slash (one a program puts for '/' in what it sends the host) turned back into '/'.
     */
    private static String fill(String step) {
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(step);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = m.group();
            Pattern field = Pattern.compile("\\\\?\"" + m.group(1) + "\\\\?\":\\\\?\"?([^,}\"\\\\]*)");
            List<String> lines = new ArrayList<>(Host.lines());
            lines.addAll(results);
            for (String line : lines) {
                Matcher f = field.matcher(line);
                while (f.find()) {
                    value = f.group(1);
                }
            }
            String slash = System.getProperty("launch.slash", "/");
            m.appendReplacement(out, Matcher.quoteReplacement(value.replace(slash, "/")));
        }
        return m.appendTail(out).toString();
    }

    private Object call(String target, String[] args) throws Exception {
        try {
            return callWith(target, args);
        } catch (NoSuchMethodException e) {
            if (args.length < 2) {
                throw e;
            }
            // a method taking the whole text as one argument (fields the host separates by spaces)
            return callWith(target, new String[] {String.join(" ", args)});
        }
    }

    private Object callWith(String target, String[] args) throws Exception {
        int dot = target.lastIndexOf('.');
        if (dot < 0) {
            for (Object receiver : receivers()) {
                Method m = method(receiver.getClass(), target, args.length);
                if (m != null) {
                    return invoke(m, receiver, args);
                }
            }
            throw new NoSuchMethodException(target + " with " + args.length + " arguments");
        }
        Class<?> cls = findClass(target.substring(0, dot));
        Method m = method(cls, target.substring(dot + 1), args.length);
        if (m == null) {
            throw new NoSuchMethodException(target + " with " + args.length + " arguments");
        }
        return invoke(m, Modifier.isStatic(m.getModifiers()) ? null : instance(cls), args);
    }

    private List<Object> receivers() throws Exception {
        List<Object> list = new ArrayList<>();
        if (front() != null) {
            list.add(front());
        }
        for (String host : System.getProperty("launch.host", "").split(",")) {
            if (!host.isEmpty()) {
                list.add(instance(findClass(host)));
            }
        }
        return list;
    }

    private Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            for (String pkg : System.getProperty("launch.packages", "").split(",")) {
                try {
                    return Class.forName(pkg + "." + name);
                } catch (ClassNotFoundException ignored) {
                    // next package
                }
            }
            throw e;
        }
    }

    private Object instance(Class<?> cls) throws Exception {
        Object o = instances.get(cls);
        if (o == null) {
            for (String getter : new String[] {"getInstance", "get"}) {
                Method m = method(cls, getter, 0);
                if (m != null && Modifier.isStatic(m.getModifiers())) {
                    o = invoke(m, null, new String[0]);
                    break;
                }
            }
            if (o == null) {
                java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                o = c.newInstance();
            }
            instances.put(cls, o);
        }
        return o;
    }

    private static Method method(Class<?> cls, String name, int count) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == count) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private Object invoke(Method m, Object receiver, String[] args) throws Exception {
        Object[] values = new Object[args.length];
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            values[i] = convert(args[i], types[i]);
        }
        return m.invoke(receiver, values);
    }

    private Object convert(String s, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(s);
        } else if (type == Intent.class) {
            return new Intent().setData(android.net.Uri.parse(s));
        } else if (type != Object.class && type.isInstance(front()) || android.content.Context.class.isAssignableFrom(type)) {
            return front() != null ? front() : RuntimeEnvironment.getApplication();
        }
        return "null".equals(s) ? null : s;
    }

    private Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean top = i == stack.size() - 1;
            if (stack.get(i).get().getClass() == cls && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || top && (mode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                // the running instance gets the intent (the ones above it finish)
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                followActivities();
                stack.get(i).pause().newIntent(intent).resume();
                System.out.println("> new intent to " + cls.getName());
                return;
            }
        }
        if (front() != null) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("> activity " + cls.getName());
    }

    /** Runs the main looper (advancing its clock) while activities start and finish, and background work answers. */
    private void settle(Duration time) throws Exception {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followActivities();
            Thread.sleep(20);
        }
    }

    private void followActivities() throws Exception {
        // every start goes into one list (the instrumentation's): open each, in the order started
        Intent next;
        String own = RuntimeEnvironment.getApplication().getPackageName();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ResolveInfo answers = next.getComponent() != null ? null
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (answers != null && answers.activityInfo.packageName.equals(own)) {
                // an implicit intent that one of the program's own activities answers (its manifest's intent filters)
                next.setClassName(own, answers.activityInfo.name);
            }
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(own)) {
                open(next);
            } else {
                System.out.println("> intent " + next + (next.getData() == null ? "" : " " + next.getData()));
            }
        }
        while (!stack.isEmpty() && front().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            ShadowActivity shadow = shadowOf(done.get());
            done.pause().stop().destroy();
            System.out.println("> finished " + done.get().getClass().getName() + " result " + shadow.getResultCode());
            if (!stack.isEmpty()) {
                try {
                    shadowOf(front()).receiveResult(done.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: no result goes back
                }
                stack.get(stack.size() - 1).resume();
            }
        }
    }

    private static boolean touch(View v, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = v.dispatchTouchEvent(e);
        e.recycle();
        return taken;
    }

    /** The view's centre on the screen (a window's touch coordinates). */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    private static View clickableParent(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).isClickable()) {
                return (View) p;
            }
        }
        return null;
    }

    private static AdapterView<?> listOf(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                return (AdapterView<?>) p;
            }
        }
        return null;
    }

    private View frontWindow() {
        List<View> roots = roots();
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View v = global.getRootView(name);
            if (v != null && v.isShown()) {
                roots.add(v);
            }
        }
        return roots;
    }

    private View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id != 0 ? roots.get(i).findViewById(id) : withText(roots.get(i), name);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id or text " + name);
    }

    /** The edit field in a row (an input row whose field has no id of its own), else the view itself. */
    private static View editField(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View field = editField(((ViewGroup) v).getChildAt(i));
            if (field instanceof EditText) {
                return field;
            }
        }
        return v;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        List<String> lines = Host.lines();
        for (int i = hostSeen; i < lines.size(); i++) {
            System.out.println("host < " + lines.get(i));
        }
        hostSeen = lines.size();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity front = front();
        System.out.println("screen: " + (front == null ? "(no activity)" : front.getClass().getName()));
        ShadowActivity.PermissionsRequest request = front == null ? null : shadowOf(front).getLastRequestedPermission();
        if (request != null && request != asked) {
            asked = request;
            System.out.println(" asks for " + String.join(", ", asked.requestedPermissions) + " (allow / deny)");
        }
        for (View root : roots()) {
            if (front == null || root != front.getWindow().getDecorView()) {
                System.out.println(" window " + root.getClass().getName() + ":");
            }
            dump(root, "  ");
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            System.out.println(indent + "WebView: " + ((WebView) v).getUrl());
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() > 0 ? " #" + safeName(v) : "";
            String hint = t.getText().length() == 0 && t.getHint() != null ? " (hint: " + t.getHint() + ")" : "";
            if (t.getText().length() > 0 || !hint.isEmpty() || !id.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + id + ": " + t.getText() + hint);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
