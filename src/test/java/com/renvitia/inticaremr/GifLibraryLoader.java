/*
 * Replaces the GIF library's native loading in tests: the native library is loaded once through
 * the nested Linker class, and each sandbox's GifInfoHandle gets its native methods bound by
 * Linker.link.
 */
package com.renvitia.inticaremr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable's LibraryLoader.loadLibrary as the tests' host runs it (robolectric.properties
 * names it for all tests). Its GifInfoHandle, whose natives libpl_droidsonroids_gif holds (the
 * stand-in of stubs/native), is package-private and takes Android types, so each Robolectric sandbox
 * loads its own; but the JVM lets a native library belong to one class loader only, and the
 * library's own loadLibrary fails in the second sandbox and falls back to ReLinker, which looks for
 * the library in an APK. So the library loads once, by Linker, which NativeConfigurer leaves to the
 * JVM's own class loader, and each sandbox's GifInfoHandle is linked to its natives there.
 */
@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
public class GifLibraryLoader {

    @Implementation
    protected static void loadLibrary() throws ClassNotFoundException {
        // Class.forName resolves through this class's own loader, so the handle class passed is
        // the one this sandbox loaded.
        Linker.link(Class.forName("pl.droidsonroids.gif.GifInfoHandle"));
    }

    public static final class Linker {
        static {
            // Runs once, when Linker is first initialized, so the library is loaded a single time
            // by whichever loader holds Linker.
            System.loadLibrary("pl_droidsonroids_gif");
        }

        public static native void link(Class<?> gifInfoHandle);
    }
}
