/*
 * Stand-in for the device that hosts the app. Under Robolectric it does the host's part that Android and the
 * manifest merger would do on a phone: it installs the Android Keystore stand-in, starts androidx.startup's
 * InitializationProvider (Robolectric creates no manifest providers, so ProcessLifecycleOwner would never
 * start), runs the stub backend at BuildConfig.BASE_URL and gives each test a freshly installed app's data.
 * Koin, which App starts, is stopped afterwards.
 */
package com.valletec.stub.host

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.valletec.BuildConfig
import com.valletec.data.SessionRepository
import com.valletec.data.me.AppLocales
import com.valletec.data.settings.ThemeMode
import com.valletec.data.settings.ThemeSettings
import com.valletec.stub.backend.StubBackend
import com.valletec.stub.keystore.AndroidKeyStoreStandIn
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

class AppHostRule(private val authority: String = "com.valletec.androidx-startup") : ExternalResource() {
    override fun before() {
        AndroidKeyStoreStandIn.install()
        ensureBackend()
        // AppInitializer and ProcessLifecycleOwner are singletons that outlive a test inside Robolectric's
        // sandbox; reset them so each test's Application reaches STARTED/RESUMED again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        fun set(name: String, value: Any) =
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        set("startedCounter", 0)
        set("resumedCounter", 0)
        set("pauseSent", true)
        set("stopSent", true)
        // The provider starts here after the Application already exists, whereas on a device
        // Android creates content providers before Application.onCreate.
        Robolectric.setupContentProvider(InitializationProvider::class.java, authority)
        // A fresh install: DataStore instances live as long as the sandbox, so what an earlier test stored
        // (session, theme, language) is wiped through the app's own Koin.
        val koin = GlobalContext.get()
        // Only the session, theme and language are reset, whereas a real fresh install wipes all
        // of the app's files and preferences.
        runBlocking {
            koin.get<SessionRepository>().clear()
            koin.get<ThemeSettings>().set(ThemeMode.SYSTEM)
        }
        AppLocales.apply(null)
    }

    override fun after() {
        // The process ends with the test: its app-wide coroutines (order polling) stop with it.
        GlobalContext.getOrNull()?.getOrNull<CoroutineScope>()?.cancel()
        stopKoin()
    }

    companion object {
        /** The stub backend on BuildConfig.BASE_URL's port that the current test's app talks to. */
        lateinit var backend: StubBackend
            private set

        private var running: AutoCloseable? = null

        /**
         * One server per Robolectric sandbox (class loader): when another sandbox's server holds the port, it is
         * stopped, through a JDK type both can see, and this sandbox's own is started.
         */
        private fun ensureBackend() {
            val props = System.getProperties()
            if (running != null && props[RUNNING] === running) return
            (props[RUNNING] as? AutoCloseable)?.close()
            val port = URI(BuildConfig.BASE_URL).port
            // The port can take a moment to come free after the other server stops.
            val started = (1..50).firstNotNullOfOrNull {
                runCatching { StubBackend.start(port) }.onFailure { Thread.sleep(100) }.getOrNull()
            } ?: StubBackend.start(port)
            backend = started
            running = AutoCloseable { started.stop() }.also { props[RUNNING] = it }
        }

        /** The system property holding the running backend's closer, seen by every sandbox. */
        const val RUNNING = "com.valletec.stub.backend.running"
    }
}
