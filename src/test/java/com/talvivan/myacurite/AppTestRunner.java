package com.talvivan.myacurite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The host's start of the app's process, as Android's, for each test: the libraries' process-wide
 * singletons start empty as in a new process (Robolectric keeps a library's static fields from one
 * test to the next); the manifest's content providers (FirebaseInitProvider, androidx.startup's
 * InitializationProvider) are installed before the Application's onCreate (Robolectric has this step
 * but leaves it off by default); and the application's process is named after its package, as
 * PackageParser names it when the manifest names none (Robolectric leaves it null from API 28, and
 * WorkManager then runs no work in this process).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        clear(loader, "androidx.startup.AppInitializer", "sInstance");
        clear(loader, "androidx.work.impl.WorkManagerImpl", "sDefaultInstance", "sDelegatedInstance");
        clear(loader, "com.google.firebase.messaging.FirebaseMessaging", "store");
        clear(loader, "com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference");
        loader.loadClass("com.google.firebase.FirebaseApp").getMethod("clearInstancesForTest").invoke(null);
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        Object application = loader.loadClass("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
        Object info = application.getClass().getMethod("getApplicationInfo").invoke(application);
        info.getClass().getField("processName").set(info, info.getClass().getField("packageName").get(info));
    }

    private static void clear(ClassLoader loader, String className, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field field = loader.loadClass(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
