/*
 * Adds to Robolectric's Android instrumentation setup by keeping three classes out of sandbox
 * loading, so every sandbox shares the single copy the JVM's own loader holds.
 */
package com.renvitia.inticaremr;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's configurer as the tests' host runs it (found through META-INF/services): the
 * classes with native methods (and GifLibraryLoader's Linker) are loaded once, by the JVM's own
 * class loader, not again by each Robolectric sandbox, so their libraries load once per JVM (the
 * JVM lets a native library belong to one class loader only) and link for every sandbox.
 */
public class NativeConfigurer extends AndroidConfigurer {

    public NativeConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The parent's configuration runs first so its own rules stay in place, and the exclusions
        // below only add to them.
        super.configure(builder, interceptors);
        builder.doNotAcquireClass("com.renvitia.inticaremr.jni.JniDeal");
        builder.doNotAcquireClass("com.renvitia.inticaremr.jni.StepCountUtil");
        // The nested class is named in binary form with '$', which is the form a class loader
        // matches. A dotted name would not match it.
        builder.doNotAcquireClass("com.renvitia.inticaremr.GifLibraryLoader$Linker");
    }
}
