package com.valletec

import android.content.Context
import androidx.navigation.NavHostController
import com.valletec.data.resolve.ResolveApi

/**
 * Адаптер до загального [resolveAndRoute]: розпізнає код і веде на відповідний екран.
 */
suspend fun resolveAndRouteCode(code: String, resolveApi: ResolveApi, navController: NavHostController, context: Context) {
    // Forwards every argument as is; an empty or blank code is passed on unchecked.
    resolveAndRoute(code, resolveApi, navController, context)
}
