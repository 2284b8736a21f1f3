package com.valletec.di

import com.valletec.BuildConfig
import com.valletec.data.DeepLinkBus
import com.valletec.data.KeystoreSessionRepository
import com.valletec.data.SessionExpiredBus
import com.valletec.data.SessionRepository
import com.valletec.data.auth.AuthApi
import com.valletec.data.auth.GuestSession
import com.valletec.data.catalog.CatalogApi
import com.valletec.data.me.ContentResolverPhotoEncoder
import com.valletec.data.me.MeApi
import com.valletec.data.me.MeRepository
import com.valletec.data.me.PhotoEncoder
import com.valletec.data.menu.MenuApi
import com.valletec.data.network.AcceptLanguageInterceptor
import com.valletec.data.network.AuthInterceptor
import com.valletec.data.network.SessionAuthenticator
import com.valletec.data.resolve.ResolveApi
import com.valletec.data.settings.ThemeSettings
import com.valletec.notify.AppVisibility
import com.valletec.notify.OrderNotifier
import com.valletec.ui.auth.OtpViewModel
import com.valletec.ui.auth.PhoneViewModel

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json

import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * 5 × 1024 × 1024 = 5,242,880 bytes; Long matches Cache's maxSize type.
 */
private const val HTTP_CACHE_BYTES = 5L * 1024 * 1024 // 5 МБ
/**
 * Subdirectory of cacheDir, which Android may clear when storage is low.
 */
private const val HTTP_CACHE_DIR = "http"

/** Спільне DI: мережа + репозиторії + VM. */
val sharedModule = module {
    // Сесія (Data); Context дає androidContext().
    single<SessionRepository> { KeystoreSessionRepository(androidContext()) }

    // Data-шини (один екземпляр): диплінки та завершення сесії.
    single { DeepLinkBus() }
    single { SessionExpiredBus() }
    // Налаштування теми застосунку.
    single { ThemeSettings(androidContext()) }
    // Сповіщення про замовлення + видимість застосунку.
    single { OrderNotifier(androidContext()) }
    single { AppVisibility() }

    // Scope на весь процес. SupervisorJob: збій однієї корутини не валить решту.
    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.Default) }

    // This same instance feeds the Retrofit converter below.
    single<Json> {
        // isLenient also accepts non-strict JSON such as unquoted strings, so malformed payloads
        // may decode instead of failing.
        Json { ignoreUnknownKeys = true; isLenient = true } // невідомі поля ігноруються
    }

    // Keep this a single: OkHttp expects only one Cache instance per cache directory, so a second
    // client over the same dir would conflict.
    single<OkHttpClient> {
        // OkHttp runs application interceptors in the order they are added. The Authenticator is
        // called only on 401 responses, after the interceptors have run.
        OkHttpClient.Builder()
            // HTTP-кеш (5 МБ) у cacheDir застосунку.
            .cache(Cache(File(androidContext().cacheDir, HTTP_CACHE_DIR), HTTP_CACHE_BYTES))
            // Auth → AcceptLanguage; Authenticator обробляє відмови авторизації,
            // GuestSession дістається з Koin ліниво.
            .addInterceptor(AuthInterceptor(session = get()))
            .addInterceptor(AcceptLanguageInterceptor())
            .authenticator(
                SessionAuthenticator(
                    session = get(),
                    sessionExpired = get(),
                    guestSession = { get<GuestSession>() },
                ),
            )
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    // BODY вмикаємо лише в debug — у реліз-збірці заголовки й тіла
                    // не мають писатись у логкат.
                    level = if (BuildConfig.DEBUG) {
                        // Logging is added last, so BODY output also shows headers set by the
                        // interceptors above.
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                },
            )
            .build()
    }

    single<Retrofit> {
        Retrofit.Builder()
            // baseUrl мусить закінчуватись рівно одним "/"; trimEnd прибирає зайві слеші.
            .baseUrl(BuildConfig.BASE_URL.trimEnd('/') + "/")
            .client(get())
            .addConverterFactory(get<Json>().asConverterFactory("application/json".toMediaType()))
            .build()
    }

    // Every API here is built from the same Retrofit, so auth calls also pass through
    // AuthInterceptor and SessionAuthenticator.
    single<AuthApi> { get<Retrofit>().create(AuthApi::class.java) }

    // Гостьова сесія.
    single { GuestSession(get(), get()) }

    // Data: ендпоїнти резолву.
    single<ResolveApi> { get<Retrofit>().create(ResolveApi::class.java) }

    // Data: каталог.
    single<CatalogApi> { get<Retrofit>().create(CatalogApi::class.java) }

    // Data: Мій кабінет.
    single<MeApi> { get<Retrofit>().create(MeApi::class.java) }
    single { MeRepository(api = get()) }
    // Кодувальник фото через ContentResolver.
    single<PhotoEncoder> { ContentResolverPhotoEncoder(androidContext()) }

    // Data: меню закладу.
    single<MenuApi> { get<Retrofit>().create(MenuApi::class.java) }

    // Presentation: новий екземпляр на кожен запит (factory, не single).
    factory { PhoneViewModel(api = get()) }
    factory { OtpViewModel(api = get(), session = get()) }
}
