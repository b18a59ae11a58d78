/*
 * Checks ApplicationAccessor and NotificationCenter through their visible effects. Messages reach
 * Unity only through a UnityCallBack that has been set, and start-up runs the app_run_init entries
 * of the config. The lifecycle of MainActivity and the application's activity callbacks become
 * named broadcasts that carry their arguments in a map. Listeners are Recorder objects registered
 * by method name, and a removed listener receives nothing.
 */
package com.app.bingo.qy.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.app.bingo.qy.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationAccessorTest {

    /** A listener as NotificationCenter calls it: its own public (Map) method. */
    public static class Recorder {
        /**
         * One map per broadcast, in order of arrival.
         */
        public final List<Map> mEvents = new ArrayList<>();

        public void OnEvent(Map info) {
            mEvents.add(info);
        }
    }

    /**
     * Static and public because app_run_init calls Record by class and method name, with no
     * instance to hold the list.
     */
    public static final List<String> mCalls = new ArrayList<>();

    /**
     * Receives each entry's content, or {} when the entry has none.
     */
    public static void Record(String message) {
        mCalls.add(message);
    }

    private Recorder Listen(String name) {
        Recorder recorder = new Recorder();
        // OnEvent is passed by name, so renaming the method would leave the recorder empty.
        NotificationCenter.GetInstance().Register(name, recorder, "OnEvent");
        return recorder;
    }

    @Test
    public void SendsToUnityOnlyThroughACallback() {
        final List<String> received = new ArrayList<>();
        ApplicationAccessor.instance().SetUnityCallBack(new UnityCallBack() {
            @Override
            public void ToUnitySendMessage(int action_id, String message) {
                received.add(action_id + ":" + message);
            }
        });
        // The static call goes to whatever callback the singleton holds.
        ApplicationAccessor.OnSendToUnity(7, "{\"a\":1}");
        assertEquals("7:{\"a\":1}", received.get(0));

        // With null set, the message is dropped without an exception, and the count stays at one.
        ApplicationAccessor.instance().SetUnityCallBack(null);
        ApplicationAccessor.OnSendToUnity(8, "lost");
        assertEquals(1, received.size());
    }

    @Test
    public void StartUpRunsTheConfigAndBroadcastsActivities() throws Exception {
        // MainApplication.onCreate handed over the test application before this test ran.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationAccessor.instance().get());
        // mConfigJson is private, so it is read and replaced through reflection.
        Field config = ApplicationAccessor.class.getDeclaredField("mConfigJson");
        config.setAccessible(true);
        // The config loaded at start-up has an app_run_init array.
        assertNotNull(((JSONObject) config.get(ApplicationAccessor.instance())).optJSONArray("app_run_init"));

        // Entries without name_class or name_method are skipped; the others are called with "content".
        config.set(ApplicationAccessor.instance(), new JSONObject("{\"app_run_init\":["
                + "{\"package_class\":\"com.app.bingo.qy.utils\",\"name_class\":\"ApplicationAccessorTest\",\"name_method\":\"Record\",\"content\":\"x\"},"
                + "{\"package_class\":\"com.app.bingo.qy.utils\",\"name_method\":\"Record\"},"
                + "{\"package_class\":\"com.app.bingo.qy.utils\",\"name_class\":\"ApplicationAccessorTest\"},"
                + "{\"package_class\":\"com.app.bingo.qy.utils\",\"name_class\":\"ApplicationAccessorTest\",\"name_method\":\"Record\"}]}"));
        // Cleared so only calls from the run below are counted.
        mCalls.clear();
        ApplicationAccessor.instance().OnAppIntRun();
        // Traced: the first entry passes x, the second and third are skipped, and the fourth has
        // no content and passes {}, in array order.
        assertEquals(List.of("x", "{}"), mCalls);
        // Resets the field so this config does not stay in the shared singleton.
        config.set(ApplicationAccessor.instance(), null);

        Recorder created = Listen("__OnActivityCreatedCallback__");
        Recorder destroyed = Listen("__OnActivityDestroyedCallback__");
        // Creating and destroying the activity go through the application's activity callbacks,
        // which are broadcast with the activity under the key activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.destroy();
        assertSame(controller.get(), created.mEvents.get(0).get("activity"));
        assertSame(controller.get(), destroyed.mEvents.get(0).get("activity"));
    }

    @Test
    public void MainActivityRelaysItsLifecycle() {
        Recorder init = Listen("__OnActivtyInit__");
        Recorder newIntent = Listen("__OnNewIntent__");
        Recorder result = Listen("__OnActivityResult__");
        Recorder permissions = Listen("__OnRequestPermissionsResult__");
        Recorder destroy = Listen("__OnMainActivtyDestroy__");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // SetMainActivity runs in onCreate, before the init broadcast.
        assertSame(controller.get(), ApplicationAccessor.instance().MainActivity());
        assertEquals(1, init.mEvents.size());

        Intent intent = new Intent("open");
        controller.newIntent(intent);
        assertEquals(1, newIntent.mEvents.size());
        // The accessor also keeps the delivered intent for NewIntent().
        assertSame(intent, ApplicationAccessor.instance().NewIntent());

        Intent data = new Intent();
        // Runs the activity's own onActivityResult, so the result passes through MainActivity.
        org.robolectric.Shadows.shadowOf(controller.get()).callOnActivityResult(5, 6, data);
        // The codes are stored as boxed Integers, which AppInstallUtils relies on when it compares
        // the request code.
        assertEquals(5, result.mEvents.get(0).get("requestCode"));
        assertEquals(6, result.mEvents.get(0).get("resultCode"));
        assertSame(data, result.mEvents.get(0).get("data"));

        String[] names = {"android.permission.CAMERA"};
        int[] grants = {0};
        controller.get().onRequestPermissionsResult(9, names, grants);
        assertEquals(9, permissions.mEvents.get(0).get("requestCode"));
        // The array contents are kept under keys named like the parameters.
        assertArrayEquals(names, (String[]) permissions.mEvents.get(0).get("permissions"));
        assertArrayEquals(grants, (int[]) permissions.mEvents.get(0).get("grantResults"));

        controller.pause().stop().destroy();
        // One destroy gives exactly one broadcast.
        assertEquals(1, destroy.mEvents.size());
    }

    @Test
    public void RemovedListenersAreNotCalled() {
        Recorder kept = Listen("custom");
        // Two recorders on one name, so Remove must take out only the one it is given.
        Recorder removed = Listen("custom");
        NotificationCenter.GetInstance().Remove("custom", removed);
        NotificationCenter.GetInstance().Broadcast("custom", Map.of("k", "v"));
        assertEquals("v", kept.mEvents.get(0).get("k"));
        assertTrue(removed.mEvents.isEmpty());
    }

    @Test
    public void MainProcessHoldsTheApplication() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Under Robolectric the process counts as the main one, and the accessor still holds the
        // test application.
        assertTrue(ApplicationAccessor.instance().IsMainProcess());
        assertSame(RuntimeEnvironment.getApplication(), ApplicationAccessor.instance().get());
    }
}
