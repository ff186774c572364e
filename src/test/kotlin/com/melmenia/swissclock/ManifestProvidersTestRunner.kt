package com.melmenia.swissclock

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Creates the manifest's content providers before Application.onCreate, as Android does, so that
 * WorkManager's startup provider initialises it. WorkManager is one per process, but each test gets
 * a new Application: the last test's instance is dropped first, as a new process would start empty.
 */
class ManifestProvidersTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        for ((className, field) in listOf("androidx.startup.AppInitializer" to "sInstance",
                "androidx.work.impl.WorkManagerImpl" to "sDelegatedInstance",
                "androidx.work.impl.WorkManagerImpl" to "sDefaultInstance")) {
            sandbox.robolectricClassLoader.loadClass(className).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
