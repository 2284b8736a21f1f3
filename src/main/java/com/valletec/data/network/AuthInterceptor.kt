package com.valletec.data.network

import com.valletec.data.SessionRepository

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Attaches `Authorization: Bearer <token>` when a session exists.
 */
class AuthInterceptor(
    private val session: SessionRepository,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks the network thread until the session has been read.
        val token = runBlocking { session.get() } // OkHttp threads are not coroutine threads
        val request =
            chain.request().newBuilder()
                .apply { if (token != null) header("Authorization", "Bearer $token") }
                .build()
        return chain.proceed(request)
    }
}
