package com.valbevan.wordventure;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valbevan.wordventure.util.IabHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric keeps the app's classes loaded between tests, so the statics that hold a test's
 * database, billing state and activity are cleared before each one. Background tasks run at once
 * on the calling thread, so a test sees their outcome after idle().
 */
public abstract class AppTestBase {

    @Before
    public void resetStatics() throws Exception {
        for (String name : new String[]{"db", "dbHelper", "context"}) {
            Field field = DB.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = PurchaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        IabHelper.answerPaid(false);
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    static NavControllerActivity start() {
        ActivityController<NavControllerActivity_> controller =
                Robolectric.buildActivity(NavControllerActivity_.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
