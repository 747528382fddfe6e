// Stand-in for the phone and its Android system: not part of the app. Started by stubs/device, it boots
// Robolectric, starts the app's activity and plays the system's part (activity stack and results, main
// looper and clock, a display that redraws), driven by commands read from standard input.
// The phone has a SIM, a plain example of the region: Mexico (country mx, MCC 334, MNC 020, "Example
// Mobile") on an HSDPA network, and the permissions the manifest asks for are granted (as by an install
// that grants them). The carrier: an SMS the app sends is reported sent (its sentIntent is fired with
// RESULT_OK) and printed as "sms: to NUMBER: TEXT"; no reply ever comes.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)   // the JDK's TLS for https (Conscrypt breaks the JDK's own)
public class Device {
    static final long FRAME_MS = 66;
    static final String END = new String("end of input");
    static final File STORAGE = new File("target/phone");

    /** One started activity: its controller, and whom to answer when it finishes. */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Activity activity;
        int requestCode;
        Entry caller;
        boolean resumed;
        boolean stopped;
        boolean focused;
    }

    final List<Entry> stack = new ArrayList<>();
    static volatile Throwable crash;
    Application app;
    Activity first;   // any activity will do to reach Robolectric's list of started intents
    Bitmap screen;
    long lastFrame;
    int toasts;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("device.activity", args[0]);
        }
        org.junit.runner.Result result = new JUnitCore().run(Device.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (crash == null) {
                crash = e;
            }
        });
        app = RuntimeEnvironment.getApplication();
        standin.ServerStandIn.start();
        ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimCountryIso("mx");
        sim.setSimOperator("334020");
        sim.setSimOperatorName("Example Mobile");
        sim.setNetworkCountryIso("mx");
        sim.setNetworkOperator("334020");
        sim.setNetworkOperatorName("Example Mobile");
        sim.setNetworkType(TelephonyManager.NETWORK_TYPE_HSDPA);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        standin.ServerStandIn.startFreeGames();
        // The phone's storage has room (1 GB free) for what the app downloads.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 19, 1 << 18, 1 << 18);
        // The phone's storage: the app's files and preferences are kept between runs, also when the
        // app ends the process itself.
        copy(STORAGE, app.getDataDir());
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                copy(app.getDataDir(), STORAGE);
                System.out.println("end: the app ended its process");
            }
        });
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception e) {
                System.out.println("error: standard input: " + e);
            }
            input.add(END);
        }, "device-input");
        reader.setDaemon(true);
        reader.start();

        Intent launch = launchIntent();
        if (appActivity(launch) == null) {
            throw new IllegalStateException("no activity " + launch.getComponent().getClassName());
        }
        start(launch, -1, null);
        settle();
        status();
        while (true) {
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                settle();
                continue;
            }
            if (line == END) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            command(line);
            settle();
            status();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            end(stack.remove(i));
        }
        settle();
        copy(app.getDataDir(), STORAGE);
        System.out.println("end");
    }

    Intent launchIntent() {
        String name = System.getProperty("device.activity", "");
        String pkg = app.getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!name.isEmpty()) {
            return intent.setClassName(pkg, name.contains(".") ? name : pkg + "." + name);
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent.setPackage(pkg), 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest: stubs/device NAME");
        }
        return intent.setClassName(pkg, found.get(0).activityInfo.name);
    }

    void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (top() == null && !words[0].equals("wait")) {
            System.out.println("error: no activity is showing");
            return;
        }
        switch (words[0]) {
            case "key": {
                int code = keyCode(arg);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    System.out.println("error: no key " + arg);
                    return;
                }
                long t = SystemClock.uptimeMillis();
                window().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
                settle();
                t = SystemClock.uptimeMillis();
                window().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
                break;
            }
            case "tap": {
                String[] xy = arg.split("\\s+");
                if (xy.length != 2 || number(xy[0]) == null || number(xy[1]) == null) {
                    System.out.println("error: tap X Y");
                    return;
                }
                tap(number(xy[0]).floatValue(), number(xy[1]).floatValue());
                break;
            }
            case "click": {
                for (View v : shown(root(), new ArrayList<>())) {
                    if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', ' ').equals(arg)) {
                        click(v);
                        return;
                    }
                }
                System.out.println("error: nothing on the screen shows \"" + arg + "\"");
                break;
            }
            case "type": {
                View f = root().findFocus();
                EditText field = f instanceof EditText ? (EditText) f : null;
                for (View v : shown(root(), new ArrayList<>())) {
                    if (field == null && v instanceof EditText) {
                        field = (EditText) v;
                    }
                }
                if (field == null) {
                    System.out.println("error: no text field");
                    return;
                }
                field.requestFocus();
                Editable text = field.getText();
                int a = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
                int b = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
                text.replace(a, b, arg);
                break;
            }
            case "wait":
                if (number(arg) == null) {
                    System.out.println("error: wait MS");
                    return;
                }
                pass(number(arg).longValue());
                break;
            case "shot": {
                if (arg.isEmpty()) {
                    System.out.println("error: shot FILE.png");
                    return;
                }
                draw();
                File file = new File(arg).getAbsoluteFile();
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    System.out.println("error: shot: " + e);
                }
                break;
            }
            default:
                System.out.println("error: unknown command: " + line);
        }
    }

    static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int keyCode(String name) {
        name = name.trim().toUpperCase();
        if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
            return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
        }
        return name.isEmpty() ? KeyEvent.KEYCODE_UNKNOWN
                : KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
    }

    void tap(float x, float y) {
        View decor = root();
        if (window() instanceof Dialog) {
            // Follows the centring that draw uses, so a tap lands where the dialog shows on the
            // saved screen rather than where its window attributes would place it.
            x -= (screen.getWidth() - decor.getWidth()) / 2;
            y -= (screen.getHeight() - decor.getHeight()) / 2;
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        window().dispatchTouchEvent(down);
        settle();
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        window().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Clicks the view, the nearest clickable view holding it, or its item of a list. */
    static void click(View v) {
        for (View at = v; at != null; ) {
            ViewParent parent = at.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            if (at.isClickable()) {
                at.performClick();
                return;
            }
            at = parent instanceof View ? (View) parent : null;
        }
        v.performClick();
    }

    /** The views that show on the screen, in drawing order. */
    static List<View> shown(View v, List<View> out) {
        if (v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect())) {
            out.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    shown(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    static String texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : shown(root, new ArrayList<>())) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString().replace('\n', ' '));
            }
        }
        return String.join(" | ", texts);
    }

    /** Lets ms pass on both clocks: real time for the app's threads, the looper's clock for its posts. */
    void pass(long ms) throws Exception {
        long begin = System.currentTimeMillis();
        for (long done = 0; done < ms; ) {
            long step = Math.max(1, Math.min(ms - done, FRAME_MS - (SystemClock.uptimeMillis() - lastFrame)));
            done += step;
            Thread.sleep(Math.max(0, begin + done - System.currentTimeMillis()));
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            system();
            if (SystemClock.uptimeMillis() - lastFrame >= FRAME_MS) {
                draw();
            }
        }
    }

    void settle() {
        ShadowLooper.idleMainLooper();
        system();
    }

    /** What the system does on its own: starts what was asked, ends what finished, stops on a crash. */
    void system() {
        boolean again = true;
        while (again) {
            again = false;
            if (crash != null) {
                throw new AssertionError("the app crashed", crash);
            }
            // Robolectric keeps each started intent in two lists, and hands out the latest first: take
            // them all from both and start them in the order the app asked.
            List<IntentForResult> asked = new ArrayList<>();
            for (IntentForResult a; first != null && (a = shadowOf(first).getNextStartedActivityForResult()) != null; ) {
                shadowOf(app).getNextStartedActivity();
                asked.add(0, a);
            }
            for (IntentForResult a : asked) {
                start(a.intent, a.requestCode, top());
                again = true;
            }
            for (int i = stack.size() - 1; i >= 0 && !again; i--) {
                if (stack.get(i).activity.isFinishing()) {
                    finished(i);
                    again = true;
                }
            }
            // The carrier: the SMS is sent, and the sender learns it.
            ShadowSmsManager carrier = shadowOf(SmsManager.getDefault());
            ShadowSmsManager.TextSmsParams sms = carrier.getLastSentTextMessageParams();
            if (sms != null) {
                carrier.clearLastSentTextMessageParams();
                System.out.println("sms: to " + sms.getDestinationAddress() + ": " + sms.getText());
                if (sms.getSentIntent() != null) {
                    app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null,
                            Activity.RESULT_OK, null, null);
                }
                again = true;
            }
            ShadowLooper.idleMainLooper();
            // The window manager: the top activity's window has focus while no dialog covers it.
            Entry top = top();
            if (top != null && top.focused != (top.resumed && dialog() == null)) {
                top.focused = !top.focused;
                top.controller.windowFocusChanged(top.focused);
                again = true;
            }
        }
    }

    void start(Intent intent, int requestCode, Entry caller) {
        Class<? extends Activity> type = appActivity(intent);
        if (type == null) {
            // Android would start the other app's activity, or fail when nothing resolves; here
            // such an intent is only printed, and the app's own activity stays on top.
            System.out.println("intent: " + describe(intent));
            return;
        }
        if (reorder(type, intent)) {
            return;
        }
        Entry below = top();
        if (below != null && below.focused) {
            below.controller.windowFocusChanged(below.focused = false);
        }
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(type, intent);
        e.activity = e.controller.get();
        if (first == null) {
            first = e.activity;
        }
        e.requestCode = requestCode;
        e.caller = caller;
        stack.add(e);
        e.controller.setup();
        e.resumed = true;
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT (or SINGLE_TOP with the same activity on top): the running instance
     * comes to the front and gets the intent in onNewIntent; true when there was one.
     */
    boolean reorder(Class<? extends Activity> type, Intent intent) {
        // Only these two intent flags are read: a manifest launchMode of singleTop or singleTask,
        // which Android also obeys, and flags such as FLAG_ACTIVITY_CLEAR_TOP are ignored, so such
        // an intent starts a new instance on top.
        boolean toFront = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.activity.getClass() != type || e.activity.isFinishing() || !(toFront || singleTop && e == top())) {
                continue;
            }
            Entry top = top();
            if (top.focused) {
                top.controller.windowFocusChanged(top.focused = false);
            }
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
            stack.remove(e);
            stack.add(e);
            if (e.stopped) {
                e.controller.restart();
                e.stopped = false;
            }
            e.controller.newIntent(intent);
            e.controller.resume().topActivityResumed(true);
            e.resumed = true;
            if (top != e && !top.stopped) {
                top.controller.stop();
                top.stopped = true;
            }
            return true;
        }
        return false;
    }

    /** The activity of this app that the intent names or resolves to, or null when it is for another app. */
    Class<? extends Activity> appActivity(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
            if (found == null) {
                return null;
            }
            c = new ComponentName(found.activityInfo.packageName, found.activityInfo.name);
        }
        if (!c.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    static String describe(Intent intent) {
        StringBuilder extras = new StringBuilder("{");
        Bundle b = intent.getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                extras.append(extras.length() > 1 ? ", " : "").append(key).append('=').append(b.get(key));
            }
        }
        ComponentName c = intent.getComponent();
        return intent.getAction() + " " + intent.getDataString() + " "
                + (c == null ? null : c.flattenToShortString()) + " " + extras.append('}');
    }

    /** The activity at index i finished: answer whoever asked, bring back the one below, end this one. */
    void finished(int i) {
        Entry e = stack.remove(i);
        if (e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
        Entry back = top();
        if (back != null && back.stopped) {
            back.controller.restart();
            back.stopped = false;
        }
        if (e.requestCode >= 0 && stack.contains(e.caller)) {
            shadowOf(e.caller.activity).internalCallDispatchActivityResult(null, e.requestCode,
                    shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
        }
        if (back != null && !back.resumed) {
            back.controller.resume().topActivityResumed(true);
            back.resumed = true;
        }
        end(e);
    }

    void end(Entry e) {
        if (e.resumed) {
            e.controller.pause();
        }
        if (!e.stopped) {
            e.controller.stop();
        }
        e.controller.destroy();
    }

    Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    static void copy(File from, File to) {
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                copy(files[i], target);
            } else {
                try {
                    to.mkdirs();
                    java.nio.file.Files.copy(files[i].toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    System.out.println("error: storage: " + e);
                }
            }
        }
    }

    /** The dialog that shows above the foreground activity, or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    Window.Callback window() {
        Dialog d = dialog();
        return d != null ? d : top().activity;
    }

    View root() {
        Dialog d = dialog();
        return (d != null ? d.getWindow() : top().activity.getWindow()).getDecorView();
    }

    /** The display: the foreground activity's window, then a showing dialog centred above it. */
    void draw() {
        lastFrame = SystemClock.uptimeMillis();
        if (top() == null) {
            if (screen != null) {
                screen.eraseColor(Color.BLACK);
            }
            return;
        }
        View decor = top().activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 800;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 480;
        if (screen == null || screen.getWidth() != w || screen.getHeight() != h) {
            screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            WindowManager.LayoutParams attrs = d.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            View top = d.getWindow().getDecorView();
            // A dialog is always drawn centred, whatever gravity or x and y offsets its window
            // attributes ask for, whereas Android places a dialog window by those attributes.
            canvas.translate((w - top.getWidth()) / 2, (h - top.getHeight()) / 2);
            top.draw(canvas);
        }
    }

    /** One line: the foreground activity and the texts the screen shows; a new toast on a line before. */
    void status() {
        draw();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (top() == null) {
            System.out.println("screen: (home)");
            return;
        }
        String line = "screen: " + top().activity.getClass().getSimpleName() + ": "
                + texts(top().activity.getWindow().getDecorView());
        if (dialog() != null) {
            line += " || dialog: " + texts(root());
        }
        System.out.println(line);
    }
}
