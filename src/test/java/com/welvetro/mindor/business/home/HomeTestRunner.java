package com.welvetro.mindor.business.home;

import android.content.Context;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Bugly's class files (version 51) carry no stack maps, so no JVM verifier loads them; the screens
 * under test call this crash reporter's Bugly class in its place, which keeps nothing.
 */
public class HomeTestRunner extends RobolectricTestRunner {
    public HomeTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(HomeActivity.class.getName())
                .addClassNameTranslation("com.tencent.bugly.Bugly", NoBugly.class.getName()).build();
    }

    public static class NoBugly {
        public static void setUserId(Context context, String userId) {
        }

        public static void putUserData(Context context, String key, String value) {
        }
    }
}
