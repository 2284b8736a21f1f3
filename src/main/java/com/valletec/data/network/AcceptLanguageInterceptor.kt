package com.valletec.data.network

import com.valletec.data.me.AppLocales

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets `Accept-Language` to the app's effective language, so the backend answers in it.
 */
class AcceptLanguageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request =
            chain.request().newBuilder()
                .header("Accept-Language", AppLocales.effective())
                .build()
        return chain.proceed(request)
    }
}
