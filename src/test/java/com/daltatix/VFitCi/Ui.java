package com.daltatix.VFitCi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;

/** What the jobs' tests do as a user would: run the looper while the app works, type, tap, follow screens. */
public final class Ui {
    private Ui() {
    }

    /** The stand-in backend, started once; Constant.BASE_URL points at it. */
    public static Backend backend() {
        try {
            return Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, and lets background requests finish, until the condition holds. */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T> T until(String what, Supplier<T> value) {
        Object[] seen = new Object[1];
        until(what, () -> (seen[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) seen[0];
        return t;
    }

    /** The activity that the app started last, brought up as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = until("a started " + type.getSimpleName(), () -> {
            Intent started;
            do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (started != null && (started.getComponent() == null || !started.getComponent().getClassName().equals(type.getName())));
            return started;
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** Turns the device: an activity that next() brought up is recreated as the system recreates it, and the new one returned. */
    public static <T extends Activity> T rotate(T activity) {
        @SuppressWarnings("unchecked") ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        T turned = controller.recreate().get();
        CONTROLLERS.put(turned, controller);
        return turned;
    }

    /**
     * Opens a screen with its load held back, does what the user does while its "Please wait..." dialog is up (turns the
     * device, say), then lets the load end; returns what that step returned.
     */
    public static <T> T whileLoading(Runnable open, Supplier<T> meanwhile) {
        Dialog before = ShadowDialog.getLatestDialog();
        CountDownLatch go = holdLoads();
        open.run();
        until("the screen loading", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        T after = meanwhile.get();
        go.countDown();
        return after;
    }

    /** What the steps threw on any thread but the test's, as the app's threads end the app on a device. */
    public static java.util.List<Throwable> crashesWhile(Runnable steps) {
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** Holds the app's background loads (AsyncTask's serial queue) back until the returned latch is counted down. */
    public static CountDownLatch holdLoads() {
        CountDownLatch go = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return go;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void tap(View root, int id) {
        waitWhileBusy();
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /** Taps the shown text where a user would: on it, or on the row around it that takes the tap. */
    public static void tap(View root, String shown) {
        waitWhileBusy();
        View view = until("the text " + shown, () -> text(root, shown));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** A user can't tap while the app's modal "Please wait..." dialog is up: waits until the latest one is dismissed. */
    private static void waitWhileBusy() {
        BooleanSupplier free = () -> {
            ProgressDialog latest = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog) latest = (ProgressDialog) dialog;
            return latest == null || !latest.isShowing();
        };
        if (!free.getAsBoolean()) until("the progress dialog dismissed", free);
    }

    /** Lets the app's background loads end, and deliver, inside the test that started them, not in the next one. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int[] calm = {0};
        until("the background loads", () -> (calm[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? calm[0] + 1 : 0) >= 2);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown view whose text is exactly this, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
