package com.melratix.coc.guide;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared waits for the tests: the app loads on real threads (AsyncTask, OkHttp, Glide) and posts
 * back to the main looper, so a test runs the looper until what it waits for is there.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper (and draws the activity, for animations) until the condition holds. */
    public static void waitUntil(String what, Activity activity, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step(activity);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            SystemClock.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while: pending posts, short animations and a few frames. */
    public static void settle(Activity activity) {
        for (int i = 0; i < 15; i++) {
            step(activity);
            SystemClock.sleep(20);
        }
    }

    private static void step(Activity activity) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        if (activity != null && !activity.isFinishing()) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Whether the timer was cancelled: a cancelled Timer refuses new tasks. */
    public static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 3600000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * The next activity the app asked to start, or null. A permission request that Robolectric
     * records as a started permission-controller activity is skipped.
     */
    public static Intent nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }
}
