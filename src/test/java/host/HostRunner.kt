package host

import android.content.ContentProvider
import android.content.pm.PackageManager
import device.AndroidKeyStore
import org.junit.runners.model.FrameworkMethod
import org.koin.core.context.stopKoin
import org.robolectric.DefaultTestLifecycle
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.TestLifecycle
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.plugins.PackagePropertiesLoader
import java.lang.reflect.Method
import java.util.Properties

/**
 * Runs a test in the app as Android starts it: the application is the one the manifest names
 * (SpencerApplicationController, while robolectric.properties keeps a plain Application for the
 * unit tests), on a device that has the keystore the app uses. Each test boots the app anew, in a fresh sandbox.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass, injector) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        AndroidKeyStore.install()
        backend.Backend.trustThisMachine()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * A sandbox of its own for each test: a boot starts from a fresh process, as on a device, so
     * the app's static state (listeners, buses, singletons) doesn't carry over from the last boot.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("host.Process${boots++}").build()

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = AppLifecycle::class.java

    /**
     * Inside the test's sandbox: once the app is created, makes the content providers of its
     * manifest, which Robolectric leaves out (on a device they start with the app: Firebase's
     * init provider, the file provider); after the test, ends the app's Koin so the next boot
     * starts it.
     */
    class AppLifecycle : DefaultTestLifecycle() {
        override fun beforeTest(method: Method) {
            super.beforeTest(method)
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(app.classLoader.loadClass(it.name) as Class<ContentProvider>).create(it)
            }
        }

        override fun afterTest(method: Method) {
            super.afterTest(method)
            stopKoin()
        }
    }

    /**
     * robolectric.properties without its `application`, so the manifest's application is used, on a
     * device with the Play services app (its availability check; unit tests run without it) and Firebase
     * Analytics' stand-in.
     */
    private class ManifestApplication : PackagePropertiesLoader() {
        override fun getConfigProperties(packageName: String): Properties? =
            super.getConfigProperties(packageName)?.let { properties ->
                Properties().apply {
                    putAll(properties); remove("application")
                    setProperty("shadows", properties.getProperty("shadows") + ",host.PlayServicesAvailability,host.AnalyticsRecorder")
                }
            }
    }

    companion object {
        private var boots = 0
        private val injector = defaultInjector()
            .bind(PackagePropertiesLoader::class.java, ManifestApplication())
            .build()
    }
}
