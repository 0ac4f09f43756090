package com.garnonia.mo.client;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garnonia.mo.client.activity.MainActivity;

/**
 * Runs the app in its host (Robolectric) the way a person uses it: starts the launcher activity, follows the
 * activities and services the app starts, and acts on stdin lines (tap, type, drag, back, wait, shot).
 * `./start` runs {@link #main}; tests use the same class to start the app and act on its screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = AppDriver.PHONE)
public class AppDriver {

    /** The screen of ./start: a common phone's (Robolectric's default leaves the tile sorting no room to drop on). */
    public static final String PHONE = "w360dp-h640dp";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> resultWaiters = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The last outside screen (gallery, camera, cropper, browser) the app opened, and the activity that opened it. */
    private Intent outside;
    private Activity outsideFrom;
    /** The user pressed home and is away from the app. */
    private boolean away;
    private PrintStream out = System.out;
    private int toastsPrinted;
    private final java.util.Set<android.app.Notification> notificationsPrinted = new java.util.HashSet<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppDriver.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("app.driver") == null) {
            return;
        }
        start();
        print();
        // the user's lines come in on their own thread: while none is there, the phone goes on in real time
        java.util.concurrent.BlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                for (String l; (l = in.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (java.io.IOException e) {
                out.println("! " + e);
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        String line;
        while ((line = next(lines)) != end) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                act(line);
            } catch (Throwable e) {
                out.println("! " + e);
            }
            print();
        }
    }

    /** The user's next line; what the app does meanwhile shows on the screen printed after it. */
    private String next(java.util.Queue<String> lines) {
        while (lines.isEmpty()) {
            try {
                settle(Long.MAX_VALUE, lines);
            } catch (Throwable e) {
                out.println("! " + e);
            }
        }
        return lines.poll();
    }

    public Activity start() {
        Robolectric.setupContentProvider(MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        stack.add(c);
        resultWaiters.add(null);
        bringUp(c);
        settle(1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Ends the app at a test's end, as its process ends: the services it started stop. The app's singletons outlive
     * the test in this JVM, so a service left running would go on acting on them, in the next test's sign-in too.
     */
    public void end() {
        for (ServiceController<? extends Service> sc : services.values()) {
            sc.destroy();
        }
        services.clear();
    }

    /** Lets time and background work pass, following every activity and service the app starts; the app's clock keeps to real time. */
    public void settle(double seconds) {
        settle(System.currentTimeMillis() + (long) (seconds * 1000), null);
    }

    /** As {@link #settle(double)}, until the given time or until a line is there. */
    private void settle(long end, java.util.Queue<String> lines) {
        long clock = System.currentTimeMillis();
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            follow();
            if (current() != null) {
                surfaces(current().getWindow().getDecorView());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end && (lines == null || lines.isEmpty()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - clock));
        follow();
    }

    /** As a phone does: a shown TextureView's surface becomes available once it is laid out. */
    private static void surfaces(View v) {
        if (v instanceof android.view.TextureView && v.isShown() && v.getWidth() > 0 && !((android.view.TextureView) v).isAvailable()
                && ((android.view.TextureView) v).getSurfaceTextureListener() != null) {
            android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
            ((android.view.TextureView) v).setSurfaceTexture(surface);
            ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void follow() {
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            Application app = RuntimeEnvironment.getApplication();
            for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
                ServiceController<? extends Service> sc = it.next();
                if (shadowOf(sc.get()).isStoppedBySelf()) {
                    // as Android does: a service that stopped itself is destroyed
                    it.remove();
                    sc.destroy();
                    changed = true;
                }
            }
            Intent started = shadowOf(app).getNextStartedService();
            while (started != null) {
                startService(started);
                started = shadowOf(app).getNextStartedService();
                changed = true;
            }
            // Robolectric keeps one list of started activities; the top of the stack is the one that started it
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity from = current();
            if (next != null) {
                launch(next, from);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    if (i == stack.size() - 1 && shadowOf(app).peekNextStartedActivity() != null) {
                        // as Android does: what the finishing top activity started comes up first, the one below is not resumed
                        changed = true;
                        break;
                    }
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        tasks();
    }

    /** The host's running tasks: the app's (its screens), under the launcher's while the user is away or the app closed. */
    private void tasks() {
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (away || stack.isEmpty()) {
            android.app.ActivityManager.RunningTaskInfo home = new android.app.ActivityManager.RunningTaskInfo();
            home.baseActivity = home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
            home.numActivities = home.numRunning = 1;
            tasks.add(home);
        }
        if (!stack.isEmpty()) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = current().getComponentName();
            task.numActivities = task.numRunning = stack.size();
            tasks.add(task);
        }
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void startService(Intent intent) {
        try {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                return;
            }
            ServiceController<? extends Service> sc = services.get(cn.getClassName());
            if (sc != null) {
                // as Android does: the running service gets onStartCommand again
                sc.withIntent(intent).startCommand(0, ++startId);
                return;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
            sc = Robolectric.buildService(cls, intent);
            services.put(cn.getClassName(), sc);
            sc.create().startCommand(0, ++startId);
        } catch (Throwable e) {
            out.println("! service " + intent + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity from) {
        ComponentName cn = intent.getComponent();
        android.content.pm.ResolveInfo own = cn == null
                ? RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) : null;
        if (own != null && own.activityInfo != null) {
            // a link that one of the app's own screens takes, as Android resolves it
            cn = new ComponentName(own.activityInfo.packageName, own.activityInfo.name);
            intent.setComponent(cn);
        }
        if (cn == null) {
            out.println("> intent " + intent + (intent.getDataString() != null ? " " + intent.getDataString() : ""));
            outside = intent;
            outsideFrom = from;
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                            || !stack.get(i).get().getClass().equals(cls)) {
                        continue;
                    }
                    // CLEAR_TOP onto an activity in the stack: close what is above it, hand it the intent, bring it back
                    boolean top = i == stack.size() - 1;
                    while (stack.size() - 1 > i) {
                        resultWaiters.remove(stack.size() - 1);
                        destroy(stack.remove(stack.size() - 1));
                    }
                    if (top) { // as Android does, a resumed activity is paused for the intent and resumed after it
                        stack.get(i).pause();
                    }
                    stack.get(i).newIntent(intent);
                    (top ? stack.get(i) : stack.get(i).restart()).resume();
                    return;
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) {
                        resultWaiters.remove(stack.size() - 1);
                        destroy(stack.remove(stack.size() - 1));
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                boolean top = i == stack.size() - 1;
                if (stack.get(i).get().getClass().equals(cls)
                        && ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                        || top && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                    // the running instance comes to the front and gets the intent
                    if (!top) {
                        stack.get(stack.size() - 1).pause().stop();
                        stack.add(stack.remove(i));
                        resultWaiters.add(resultWaiters.remove(i));
                    }
                    if (top) {
                        stack.get(stack.size() - 1).pause();
                    }
                    stack.get(stack.size() - 1).newIntent(intent);
                    (top ? stack.get(stack.size() - 1) : stack.get(stack.size() - 1).restart()).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            resultWaiters.add(from);
            bringUp(c);
        } catch (Throwable e) {
            out.println("! activity " + intent + ": " + e);
            e.printStackTrace(out);
        }
    }

    /** As Android does: an activity that finishes in onCreate is never started or resumed. */
    private void bringUp(ActivityController<? extends Activity> c) {
        // only the bottom of the stack is the task's root (back there leaves the app instead of finishing)
        shadowOf(c.get()).setIsTaskRoot(stack.size() == 1);
        c.create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
    }

    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Activity a = c.get();
        Activity waiter = i < resultWaiters.size() ? resultWaiters.remove(i) : null;
        destroy(c);
        if (!stack.isEmpty()) {
            shadowOf(stack.get(0).get()).setIsTaskRoot(true);
        }
        if (!stack.isEmpty() && i == stack.size()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (waiter != null && waiter == top.get()) {
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                try {
                    shadowOf(waiter).receiveResult(a.getIntent(), code, data);
                } catch (RuntimeException e) {
                    // not started for a result
                }
            }
            top.restart().resume();
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        View decor = c.get().getWindow().peekDecorView();
        android.os.IBinder token = decor == null ? null : decor.getWindowToken();
        if (token != null) {
            // as Android does: the windows the activity left open (popups) go with it
            WindowManagerGlobal.getInstance().closeAllExceptView(token, decor, null, null);
        }
        try {
            c.pause().stop();
        } catch (Throwable e) {
            // never started, or already stopped
        }
        try {
            c.destroy();
        } catch (Throwable e) {
            // already destroyed
        }
    }

    public void act(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
        case "tap":
            tap(line.substring(4).trim());
            break;
        case "hold":
            hold(line.substring(5).trim());
            break;
        case "type":
            type(w[1], w.length > 2 ? w[2] : "");
            break;
        case "enter":
            enter(w[1]);
            break;
        case "press":
            // <text or id> <seconds> [sound.wav]
            List<String> p = new ArrayList<>(java.util.Arrays.asList(line.substring(6).trim().split("\\s+")));
            String sound = p.get(p.size() - 1).endsWith(".wav") ? p.remove(p.size() - 1) : null;
            double seconds = Double.parseDouble(p.remove(p.size() - 1));
            press(String.join(" ", p), seconds, sound);
            // the screen just after the finger lifts (a hint that shows for a second is still there)
            settle(0.5);
            return;
        case "drag":
            drag(line.substring(5).trim());
            break;
        case "back":
            back();
            break;
        case "home":
            home(Integer.parseInt(w[1]));
            break;
        case "pick":
            pick(w.length > 1 ? w[1] : null);
            break;
        case "drop":
            String[] pair = line.substring(5).split("\\|");
            drop(pair[0].trim(), pair[1].trim());
            break;
        case "restart":
            // the app's screens closed, then its launcher icon tapped: what it stored stays
            while (!stack.isEmpty()) {
                resultWaiters.remove(stack.size() - 1);
                destroy(stack.remove(stack.size() - 1));
            }
            start();
            break;
        case "camera":
            byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(w[1]));
            camera(android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length));
            break;
        case "call":
            call(w[1], w.length > 2 ? w[2].split("\\|", -1) : new String[0]);
            break;
        case "hotspot":
            // the company hotspot comes in range, or goes out of it
            ((Wifi) org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication()
                    .getSystemService(Context.WIFI_SERVICE))).hotspot("in".equals(w[1]));
            break;
        case "wait":
            settle(Double.parseDouble(w[1]));
            return;
        case "shot":
            shot(w[1]);
            return;
        default:
            out.println("! unknown command: " + w[0]);
            return;
        }
        settle(1);
    }

    /** The topmost window of the current screen (popup, dialog or the activity), overlays left aside. */
    public View root() {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams lp = w.get(i).getLayoutParams();
            if (!(lp instanceof WindowManager.LayoutParams) || ((WindowManager.LayoutParams) lp).type < 2000) {
                return w.get(i);
            }
        }
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }

    /** The shown windows from the current activity's up: the activity, its dialogs and popups, overlays. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity a = current();
        if (a == null) {
            return out;
        }
        View decor = a.getWindow().getDecorView();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        boolean above = false;
        List<View> overlays = new ArrayList<>();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name);
            above |= v == decor;
            Dialog d = ShadowDialog.getLatestDialog();
            boolean staleDialog = d != null && d.getWindow() != null && d.getWindow().getDecorView() == v && dialog() == null;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // a window of a system type (e.g. the helper's floating icon) lies over every screen, whenever it was added
            boolean overlay = lp instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) lp).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            if ((above || overlay) && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && !staleDialog) {
                (overlay ? overlays : out).add(v);
            }
        }
        if (!out.contains(decor)) {
            out.add(0, decor);
        }
        Dialog d = dialog();
        if (d != null && !out.contains(d.getWindow().getDecorView())) {
            out.add(d.getWindow().getDecorView());
        }
        out.addAll(overlays);
        return out;
    }

    /** The showing dialog, unless the activity it belongs to is gone. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.getWindow() == null) {
            return null;
        }
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed()) ? null : d;
    }

    /** The visible view whose id name or text is {@code what} (text: exact first, then contained), or a window by its printed name. */
    public View find(String what) {
        List<View> w = windows();
        for (boolean exact : new boolean[] {true, false}) {
            for (int i = w.size() - 1; i >= 0; i--) {
                View v = exact && i > 0 && what.equals(w.get(i).getClass().getSimpleName()) ? w.get(i) : find(w.get(i), what, exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private View find(View v, String what, boolean exact) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View host = null;
        if (what.equals(idName(v))) {
            if (v.getId() >>> 24 != 0x01) {
                return v;
            }
            // a frame of the host's (android's ids, e.g. a dialog's "content"): the app's own view of that id inside it comes first
            host = v;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && (exact ? what.equals(t.toString()) : t.toString().contains(what))
                    || v instanceof EditText && h != null && what.equals(h.toString())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what, exact);
                if (f != null) {
                    return f;
                }
            }
        }
        return host;
    }

    public void tap(String what) {
        View v = find(what);
        if (v == null) {
            throw new IllegalArgumentException("no view " + what);
        }
        View c = v;
        while (c != null) {
            // as a touch goes: the innermost view that takes clicks gets it (a disabled one takes it and does nothing)
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (c.isEnabled()) {
                    c.performClick();
                }
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                View own = list.performItemClick(c, pos, list.getItemIdAtPosition(pos)) ? null : listened(c);
                if (own != null) {
                    // a row whose list takes no clicks: its own button (an icon above its label)
                    own.performClick();
                }
                return;
            }
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        // a view that takes no clicks but handles touches itself (e.g. the helper's floating icon)
        touch(v, 0);
    }

    private static View listened(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = listened(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A long press on the view with this text or id (a list row: the list's long-press listener). */
    public void hold(String what) {
        View v = find(what);
        if (v == null) {
            throw new IllegalArgumentException("no view " + what);
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isLongClickable()) {
                c.performLongClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                } else {
                    list.showContextMenuForChild(c);
                }
                return;
            }
        }
        v.performLongClick();
    }

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + id);
        }
        ((TextView) v).setText(text);
    }

    /** The keyboard's action key on a field (Search, Done, Next...): the action its IME options give, as the keyboard sends it. */
    public void enter(String id) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + id);
        }
        android.view.inputmethod.EditorInfo ei = new android.view.inputmethod.EditorInfo();
        v.onCreateInputConnection(ei);
        ((TextView) v).onEditorAction(ei.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
    }

    /** A finger held on the view for the given seconds; the microphone meanwhile hears the sound file (16-bit PCM WAV), if one is named. */
    public void press(String what, double seconds, String sound) throws Exception {
        View v = find(what);
        if (v == null) {
            throw new IllegalArgumentException("no view " + what);
        }
        if (sound != null) {
            byte[] wav = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(sound));
            final java.nio.ShortBuffer pcm = java.nio.ByteBuffer.wrap(wav, 44, wav.length - 44).slice()
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                    // the sound, then silence
                    int n = Math.min(size, pcm.remaining());
                    pcm.get(a, offset, n);
                    java.util.Arrays.fill(a, offset + n, offset + size, (short) 0);
                    return size;
                }
            });
        }
        touch(v, seconds);
    }

    /** A touch down on the middle of the view, then up after the given seconds, as the screen hands them to its window. */
    private void touch(View v, double seconds) {
        View root = v.getRootView();
        int[] at = new int[2];
        int[] screen = new int[2];
        v.getLocationInWindow(at);
        root.getLocationOnScreen(screen);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_UP && seconds > 0) {
                settle(seconds);
            }
            // raw coordinates on the screen, the event's in the window
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    screen[0] + at[0] + v.getWidth() / 2f, screen[1] + at[1] + v.getHeight() / 2f, 0);
            e.offsetLocation(-screen[0], -screen[1]);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** {@code <id> x,y x,y ...}: a touch gesture through the points, relative to the view. */
    public void drag(String args) {
        String[] p = args.split("\\s+");
        View v = find(p[0]);
        if (v == null) {
            throw new IllegalArgumentException("no view " + p[0]);
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 1; i < p.length; i++) {
            String[] xy = p[i].split(",");
            int action = i == 1 ? MotionEvent.ACTION_DOWN : i == p.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The user presses home, and opens the app again after the given minutes. */
    public void home(int minutes) {
        stack.get(stack.size() - 1).pause().stop();
        away = true;
        tasks();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        // what the status bar showed while away (the app clears it when it comes back)
        notifications();
        away = false;
        tasks();
        stack.get(stack.size() - 1).restart().resume();
        settle(1);
    }

    /**
     * What the user does in the outside screen the app opened last: picks the picture file in the gallery, takes
     * it with the camera (written to the asked output), or accepts the cropper's frame (the input scaled).
     */
    public void pick(String file) throws Exception {
        if (outside == null) {
            throw new IllegalArgumentException("no outside screen open");
        }
        Intent asked = outside;
        outside = null;
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if ("com.android.camera.action.CROP".equals(asked.getAction())) {
            Bitmap b = android.graphics.BitmapFactory.decodeStream(resolver.openInputStream(asked.getData()));
            b = Bitmap.createScaledBitmap(b, asked.getIntExtra("outputX", b.getWidth()),
                    asked.getIntExtra("outputY", b.getHeight()), true);
            try (java.io.OutputStream o = resolver.openOutputStream(output)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        } else if (output != null) {
            // the camera writes its picture to the address the app passed (a media store row for a file://)
            try (java.io.OutputStream o = resolver.openOutputStream(output)) {
                java.nio.file.Files.copy(java.nio.file.Paths.get(file), o);
            }
        } else {
            // the gallery hands back the picture's media store address
            data = new Intent().setData(MediaProvider.row(new java.io.File(file).getAbsolutePath()));
        }
        shadowOf(outsideFrom).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The phone's media store: a row for each picture file it was told of (scanned or picked), _data its path. */
    public static class MediaProvider extends android.content.ContentProvider {
        private static final List<String> files = new ArrayList<>();

        static synchronized android.net.Uri row(String path) {
            if (!files.contains(path)) {
                files.add(path);
            }
            return android.net.Uri.parse("content://media/external/images/media/" + (files.indexOf(path) + 1));
        }

        private static synchronized java.io.File file(android.net.Uri uri) {
            return new java.io.File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // MediaStore.scanFile: the file the app named gets its row
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, row(arg));
            return b;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.MediaColumns.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/*";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A picture held before the camera that the shown screen has open: one preview frame (NV21), the picture's grey in its middle. */
    public void camera(Bitmap picture) throws Exception {
        android.hardware.Camera camera = openCamera(current(), false);
        if (camera == null) {
            throw new IllegalArgumentException("no camera open");
        }
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        float scale = Math.min(1f, Math.min((float) size.width / picture.getWidth(), (float) size.height / picture.getHeight()));
        Bitmap p = Bitmap.createScaledBitmap(picture, (int) (picture.getWidth() * scale), (int) (picture.getHeight() * scale), true);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int top = (size.height - p.getHeight()) / 2;
        int left = (size.width - p.getWidth()) / 2;
        for (int y = 0; y < p.getHeight(); y++) {
            for (int x = 0; x < p.getWidth(); x++) {
                int c = p.getPixel(x, y);
                nv21[(top + y) * size.width + left + x] = (byte) ((299 * (c >> 16 & 0xff) + 587 * (c >> 8 & 0xff) + 114 * (c & 0xff)) / 1000);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The camera held in a field of the screen, or of an object the screen holds (e.g. its camera helper). */
    private static android.hardware.Camera openCamera(Object o, boolean inner) throws IllegalAccessException {
        for (Class<?> c = o.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                Object v = !java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.trySetAccessible() ? f.get(o) : null;
                android.hardware.Camera found = v instanceof android.hardware.Camera ? (android.hardware.Camera) v
                        : v != null && !inner ? openCamera(v, true) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A call that the shown web page makes on its JavaScript bridge ("android"), with text arguments. */
    public void call(String method, String... args) throws Exception {
        View web = find("web_view");
        Object bridge = web == null ? null : shadowOf((android.webkit.WebView) web).getJavascriptInterface("android");
        if (bridge == null) {
            throw new IllegalArgumentException("no web page with a bridge");
        }
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new IllegalArgumentException("no bridge call " + method + " with " + args.length + " arguments");
    }

    /** A long press on a view, dragged and dropped on another: the drag events as the window hands them out. */
    public void drop(String what, String onto) {
        View v = find(what);
        View t = find(onto);
        if (v == null || t == null) {
            throw new IllegalArgumentException("no view " + (v == null ? what : onto));
        }
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        int[] at = new int[2];
        t.getLocationInWindow(at);
        for (int action : new int[] {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DRAG_LOCATION,
                android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED}) {
            t.getRootView().dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + t.getWidth() / 2f).setY(at[1] + t.getHeight() / 2f).setLocalState(v).build());
        }
    }

    /**
     * The phone's Wi-Fi (registered in robolectric.properties): off at first, the company hotspot (free_wifi_ssid, open)
     * in range. Turning it on, a scan and joining a network in range take 2.5 s each, as on a phone, and each ends with
     * the broadcast Android sends.
     */
    @org.robolectric.annotation.Implements(android.net.wifi.WifiManager.class)
    public static class Wifi extends org.robolectric.shadows.ShadowWifiManager {
        private static final long STEP = 2500;
        private final android.os.Handler later = new android.os.Handler(Looper.getMainLooper());

        {
            setWifiState(android.net.wifi.WifiManager.WIFI_STATE_DISABLED);
            hotspot(true);
        }

        /** Out of range, the hotspot is gone from the scans, and the phone loses it if it was on it. */
        void hotspot(boolean inRange) {
            String ssid = RuntimeEnvironment.getApplication().getString(R.string.free_wifi_ssid);
            List<android.net.wifi.ScanResult> air = new ArrayList<>();
            if (inRange) {
                air.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:1a:11:00:00:01", "[ESS]", -50, 2412));
            } else if (("\"" + ssid + "\"").equals(getConnectionInfo().getSSID())) {
                link(android.net.wifi.WifiManager.UNKNOWN_SSID, android.net.NetworkInfo.DetailedState.DISCONNECTED);
            }
            setScanResults(air);
        }

        private void link(String ssid, android.net.NetworkInfo.DetailedState state) {
            shadowOf(getConnectionInfo()).setSSID(ssid);
            android.net.NetworkInfo n = org.robolectric.shadows.ShadowNetworkInfo.newInstance(state,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, state == android.net.NetworkInfo.DetailedState.CONNECTED);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, n);
            app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, n));
        }

        @org.robolectric.annotation.Implementation
        protected boolean setWifiEnabled(boolean on) {
            later.postDelayed(() -> {
                super.setWifiEnabled(on);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)
                        .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, getWifiState()));
            }, STEP);
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected boolean startScan() {
            later.postDelayed(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)), STEP);
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected boolean enableNetwork(int id, boolean connect) {
            super.enableNetwork(id, connect);
            android.net.wifi.WifiConfiguration c = getWifiConfiguration(id);
            for (android.net.wifi.ScanResult r : getScanResults()) {
                if (c != null && c.SSID.equals("\"" + r.SSID + "\"")) {
                    later.postDelayed(() -> link(r.SSID, android.net.NetworkInfo.DetailedState.CONNECTED), STEP);
                }
            }
            return true;
        }
    }

    /** The back key, as a device sends it to the topmost window; an outside screen (gallery, camera...) closes with no result. */
    public void back() {
        if (outside != null) {
            Intent asked = outside;
            outside = null;
            try {
                shadowOf(outsideFrom).receiveResult(asked, Activity.RESULT_CANCELED, null);
            } catch (RuntimeException e) {
                // not started for a result
            }
            return;
        }
        View r = root();
        if (r != null) {
            r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    public void shot(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("> saved " + file);
    }

    public static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The screen as text: the activity, then each visible view's id name, class and text. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getName()).append('\n');
        List<View> w = windows();
        for (int i = 0; i < w.size(); i++) {
            if (i > 0) {
                sb.append("== window ").append(w.get(i).getClass().getSimpleName()).append('\n');
            }
            dump(w.get(i), sb, 1);
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence hint = v instanceof EditText ? ((EditText) v).getHint() : null;
        if (id != null || text != null && text.length() > 0 || hint != null) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (hint != null && (text == null || text.length() == 0)) {
                sb.append(" hint=\"").append(hint).append('"');
            }
            if (!v.isEnabled()) {
                sb.append(" disabled");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, depth + 1);
            }
        }
    }

    /** The screen, then the latest toast and the notifications that came since the last print. */
    private void print() {
        out.print(screen());
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getShownToasts().size() > toastsPrinted) {
            toastsPrinted = shadowOf(app).getShownToasts().size();
            String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            if (text != null) {
                out.println("toast " + text);
            }
        }
        notifications();
        out.flush();
    }

    /** The notifications that came since the last look. */
    private void notifications() {
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsPrinted.add(n)) {
                out.println("notification " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
    }
}
