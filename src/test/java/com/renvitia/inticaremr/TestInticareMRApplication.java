package com.renvitia.inticaremr;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The app's Application as the tests' host runs it (Robolectric picks a "Test" subclass up by its
 * name): the app's server address points at a local stand-in before anything reads it.
 */
public class TestInticareMRApplication extends InticareMRApplication {

    @Override
    public void onCreate() {
        try {
            LocalServer.appServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
