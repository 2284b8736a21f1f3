/*
 * Starts the Koin container with the shared and flavor modules when the app process is created,
 * then immediately takes OrderAlerts from it and starts it.
 */
package com.valletec

import android.app.Application
import com.valletec.di.flavorModule
import com.valletec.di.sharedModule
import com.valletec.notify.OrderAlerts
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Запускаємо OrderAlerts з щойно створеного Koin-контейнера.
        startKoin {
            // Registers this Application as the Android context that module definitions can
            // resolve.
            androidContext(this@App)
            modules(sharedModule, flavorModule)
        }.koin.get<OrderAlerts>().start()
    }
}
