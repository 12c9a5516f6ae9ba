/*
 * Robolectric's runner with LooperClock's interceptor added and two screen packages instrumented,
 * so those classes' Thread.start and Thread.sleep calls go to LooperClock and their timing follows
 * the looper clock.
 */
package com.renvitia.inticaremr;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric's runner, with the app's screens that time a walk on a thread of their own
 * (Thread.sleep(1000) a second, on a thread it starts) timed by the main looper's clock instead: see
 * LooperClock. Their own System.currentTimeMillis is the looper's clock too (Robolectric's, for the
 * classes it instruments); the time of day they read through Utils stays the machine's.
 */
public class LooperClockTestRunner extends RobolectricTestRunner {

    public LooperClockTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // A new list keeps Robolectric's own interceptors and adds LooperClock's after them.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new LooperClock.ThreadInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Only instrumented classes have their calls rerouted; heartLung and sixMinuteTest are
        // added to the configuration Robolectric builds for this test method.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.renvitia.inticaremr.ui.activity.heartLung")
                .addInstrumentedPackage("com.renvitia.inticaremr.ui.activity.sixMinuteTest")
                .build();
    }
}
