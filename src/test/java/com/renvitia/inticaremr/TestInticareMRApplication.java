/*
 * Before the app's own startup runs, this points the server address at the local server and clears
 * static singletons by reflection. Each test's application then begins from the same empty state,
 * whatever earlier tests left behind.
 */
package com.renvitia.inticaremr;

import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.util.Global;
import com.renvitia.inticaremr.lib.util.SpeechUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's Application as the tests' host runs it (Robolectric picks a "Test" subclass up by its
 * name): the app's server address points at a local stand-in before anything reads it, and, as
 * in a new process, no Bluetooth manager, bound device, message handler, speech engine or event bus
 * subscriber (the screens of an earlier test) is left from an earlier test.
 */
public class TestInticareMRApplication extends InticareMRApplication {

    @Override
    public void onCreate() {
        try {
            // This runs ahead of every reset and ahead of super.onCreate, so startup code only
            // ever sees the new address.
            LocalServer.appServer();
            // Nulling the static field drops the previous test's manager. BlueManagerTest repeats
            // the same reset in its own setup.
            Field manager = BlueManager.class.getDeclaredField("blueManager");
            manager.setAccessible(true);
            manager.set(null, null);
            // The handlers list is emptied in place rather than replaced, so the field keeps the
            // list object it already holds.
            Field handlers = BaseHandler.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((List<?>) handlers.get(null)).clear();
            Field speech = SpeechUtil.class.getDeclaredField("tts");
            speech.setAccessible(true);
            speech.set(null, null);
            Global.deviceExit();
            // Clearing EventBus's default instance cuts off subscribers that an earlier test
            // registered. The tests here register themselves afresh on the new default bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, stops the application from being
            // created rather than letting a test run on leftover state.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The app's own startup comes last, after the resets, so it builds on the cleared state.
        super.onCreate();
    }
}
