/*
 * Stand-in for the device: the host driver that stubs/run-app runs under Robolectric. It does only
 * what Android, the user, the page and FCM would do: launches the launcher activity with the
 * MAIN/LAUNCHER intent, runs the loopers until the app is idle, follows each activity the app
 * starts, runs the script's actions, and after each step prints the resumed activity, its visible
 * texts, a showing dialog and posted notifications, and saves a PNG of the screen in target/screens/.
 */
package com.garrorix.news.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
    /** The activities the app has started and not finished, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private int step;
    private String lastToast;

    @Test
    public void run() throws Exception
    {
        String script = System.getProperty("app.script", "");
        List<String> lines = script.isEmpty() ? new ArrayList<>()
                : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        // a device has its own id
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                String.format("%016x", new java.util.Random().nextLong()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        header("launch");
        launch(launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        report();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            header(line);
            act(line);
            report();
        }
    }

    private void act(String line) throws Exception
    {
        String[] words = line.split("\\s+", 3);
        Activity top = top();
        Dialog dialog = showingDialog();
        switch (words[0]) {
            case "button":
                int which = words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : words[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                Button button = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                        : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which) : null;
                if (button == null) {
                    throw new IllegalStateException("no dialog button " + words[1]);
                }
                button.performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (top != null) {
                    top.onBackPressed();
                }
                break;
            case "click":
                String[] id = words[1].split(":", 2);
                View view = top.findViewById(top.getResources().getIdentifier(id[id.length - 1], "id",
                        id.length > 1 ? id[0] : top.getPackageName()));
                if (view == null) {
                    throw new IllegalStateException("no view " + words[1]);
                }
                view.performClick();
                break;
            case "view":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "type":
                View field = top.findViewById(top.getResources().getIdentifier(words[1], "id", top.getPackageName()));
                ((TextView) field).setText(words.length > 2 ? words[2] : "");
                break;
            case "start":
                Intent intent = new Intent().setClassName(top != null ? top.getPackageName() : RuntimeEnvironment.getApplication().getPackageName(), words[1]);
                if (words.length > 2) {
                    for (String pair : words[2].split("\\s+")) {
                        int eq = pair.indexOf('=');
                        intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                launch(intent);
                break;
            case "result":
                String[] parts = line.split("\\s+");
                Intent data = parts.length > 3 ? new Intent().setData(Uri.parse(parts[3])) : null;
                shadowOf(top).callOnActivityResult(Integer.parseInt(parts[1]),
                        parts[2].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            case "link":
                WebView web = webView(top);
                WebViewClient client = shadowOf(web).getWebViewClient();
                boolean handled = client != null && client.shouldOverrideUrlLoading(web, words[1]);
                System.out.println("  link " + (handled ? "handled by the app" : "loads in the page"));
                if (!handled) {
                    web.loadUrl(words[1]);
                }
                break;
            case "js":
                Object bridge = shadowOf(webView(top)).getJavascriptInterface("android");
                String[] args = words.length > 2 ? words[2].split("\\s+") : new String[0];
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(words[1]) && method.getParameterCount() == args.length) {
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = method.getParameterTypes()[i];
                            values[i] = type == boolean.class ? Boolean.parseBoolean(args[i])
                                    : type == int.class ? Integer.parseInt(args[i]) : args[i];
                        }
                        Object answer = method.invoke(bridge, values);
                        System.out.println("  js " + words[1] + " -> " + answer);
                    }
                }
                break;
            case "push":
            case "token":
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
                Class<?> serviceClass = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                        .queryIntentServices(event, 0).get(0).serviceInfo.name);
                @SuppressWarnings("unchecked")
                Object service = Robolectric.buildService((Class<? extends android.app.Service>) serviceClass).create().get();
                if (words[0].equals("token")) {
                    // the client now holds the new token, as FCM's does
                    com.google.firebase.iid.FirebaseInstanceId.prefs().edit().putString("token", words[1]).commit();
                    serviceClass.getMethod("onNewToken", String.class).invoke(service, words[1]);
                } else {
                    Bundle bundle = new Bundle();
                    for (String pair : line.substring(5).trim().split("\\s+")) {
                        int eq = pair.indexOf('=');
                        bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                    Class<?> messageClass = Class.forName("com.google.firebase.messaging.RemoteMessage");
                    serviceClass.getMethod("onMessageReceived", messageClass)
                            .invoke(service, messageClass.getConstructor(Bundle.class).newInstance(bundle));
                }
                break;
            case "notification":
                NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                android.service.notification.StatusBarNotification tapped = null;
                for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
                    if (String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(words[1])) {
                        tapped = posted;
                    }
                }
                if (tapped == null) {
                    throw new IllegalStateException("no notification saying " + words[1]);
                }
                tapped.getNotification().contentIntent.send();
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(tapped.getTag(), tapped.getId());
                }
                break;
            case "server":
                ProcessHandle.of(Long.getLong("news.server.pid", -1)).ifPresent(server -> {
                    server.destroy();
                    server.onExit().join();
                });
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
        settle(0);
    }

    /** The page's web view: the shown one that is deepest in the screen. */
    private static WebView webView(Activity activity)
    {
        List<WebView> found = new ArrayList<>();
        webViews(activity.getWindow().getDecorView(), found);
        if (found.isEmpty()) {
            throw new IllegalStateException("no web view on " + activity);
        }
        return found.get(found.size() - 1);
    }

    private static void webViews(View view, List<WebView> out)
    {
        if (view instanceof WebView && view.isShown()) {
            out.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private Activity top()
    {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activity that resolves the intent, as the system would. */
    private void launch(Intent intent) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Class<? extends Activity> cls = resolve(context, intent);
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && previous.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            previous.newIntent(intent);
            settle(0);
            return;
        }
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        startIntents.add(intent);
        if (previous != null) {
            previous.stop();
        }
        settle(0);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Context context, Intent intent) throws ClassNotFoundException
    {
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity for " + intent);
        }
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    /** Runs the main looper, the clock and the app's threads until nothing is left to do. */
    private void settle(long waitMs) throws Exception
    {
        long end = System.currentTimeMillis() + Math.max(waitMs, 0) + 8000;
        long quietSince = System.currentTimeMillis();
        long clockLeft = waitMs;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            long now = android.os.SystemClock.uptimeMillis();
            if (next > 0 && next - now <= Math.max(clockLeft, 3000)) {
                long delta = Math.max(next - now, 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delta));
                clockLeft = Math.max(clockLeft - delta, 0);
                busy = true;
            }
            busy |= follow();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400 && clockLeft == 0) {
                break;
            }
            Thread.sleep(20);
        }
        if (clockLeft > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockLeft));
        }
    }

    /** Starts the activities the app asked for and closes those that finished. @return whether anything changed. */
    private boolean follow() throws Exception
    {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            if (next.getComponent() == null && !RuntimeEnvironment.getApplication().getPackageName().equals(next.getPackage())) {
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(next, 0);
                if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("  -> outside the app: " + next);
                    continue;
                }
            }
            if (next.getComponent() != null && !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("  -> outside the app: " + next);
                continue;
            }
            System.out.println("  -> started " + next);
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                changed = true;
                int resultCode = shadowOf(activity).getResultCode();
                Intent resultData = shadowOf(activity).getResultIntent();
                Intent started = startIntents.get(i);
                stack.remove(i);
                startIntents.remove(i);
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                System.out.println("  <- finished " + activity.getClass().getName());
                if (i == stack.size() && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    try {
                        shadowOf(below.get()).receiveResult(started, resultCode, resultData);
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                    below.restart().resume();
                }
            }
        }
        return changed;
    }

    private static Dialog showingDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void header(String what)
    {
        step++;
        System.out.println("== step " + step + ": " + what);
    }

    private void report() throws Exception
    {
        Activity top = top();
        if (top == null) {
            System.out.println("activity: none (the app has closed)");
        } else {
            System.out.println("activity: " + top.getClass().getName());
            List<String> texts = new ArrayList<>();
            texts(top.getWindow().getDecorView(), texts);
            System.out.println("texts: " + texts);
            List<WebView> webs = new ArrayList<>();
            webViews(top.getWindow().getDecorView(), webs);
            for (WebView web : webs) {
                System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
            }
            screen(top.getWindow().getDecorView(), top.getClass().getSimpleName());
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + texts);
            screen(dialog.getWindow().getDecorView(), "dialog");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Android drops a notification whose channel was never created
            boolean shown = notification.getChannelId() == null || manager.getNotificationChannel(notification.getChannelId()) != null;
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? " [picture]" : "")
                    + (shown ? "" : " (no channel " + notification.getChannelId() + ": not shown)"));
        }
    }

    private static void texts(View view, List<String> out)
    {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private void screen(View view, String name) throws Exception
    {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", step, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
