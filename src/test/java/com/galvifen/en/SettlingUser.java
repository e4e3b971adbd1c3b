package com.galvifen.en;

import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's own Application (User) for the tests (robolectric.properties), with Robolectric's
 * end-of-test hook: the work that a test leaves running on the app's thread pools (database
 * writes, server calls) ends, and its answers reach the main looper, while the test's app still
 * stands, so none of it lands in the next test's app. Its frames come at their own time, as the
 * clock moves on (AppStart.idle, AppStart.await), as on a device: a scroll or an animation that
 * asks for frames without end no longer keeps the main looper from idling.
 */
public class SettlingUser extends User implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        ShadowChoreographer.setPaused(true);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + 3000;
        do {
            try {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                // the test is over; what its leftover work throws is no part of it
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end && (busy(ReaderActivity.loadDataExecutorService) || busy(pool("com.lidroid.xutils.HttpUtils", "EXECUTOR"))
                || busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR)));
    }

    private static boolean busy(Executor pool) {
        return pool instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty());
    }

    private static Executor pool(String owner, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(owner).getDeclaredField(field);
            f.setAccessible(true);
            return (Executor) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
