package com.valletec

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.valletec.data.DeepLinkBus
import com.valletec.data.SessionExpiredBus
import com.valletec.data.SessionRepository
import com.valletec.data.cart.CartRepository
import com.valletec.data.resolve.ResolveApi
import com.valletec.ui.about.AboutScreen
import com.valletec.ui.auth.OtpScreen
import com.valletec.ui.auth.PhoneScreen
import com.valletec.ui.cart.CartScreen
import com.valletec.ui.catalog.BusinessScreen
import com.valletec.ui.catalog.CatalogScreen
import com.valletec.ui.home.HomeScreen
import com.valletec.ui.nav.BottomTab
import com.valletec.ui.nav.MainBottomBar
import com.valletec.ui.orders.OrderDetailScreen
import com.valletec.ui.orders.OrdersListScreen
import com.valletec.ui.profile.BusinessLeadScreen
import com.valletec.ui.profile.EmailScreen
import com.valletec.ui.profile.PersonalScreen
import com.valletec.ui.profile.ProfileScreen
import com.valletec.ui.qr.MyQrScreen
import com.valletec.ui.scan.QrScannerScreen
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Root navigation graph.
 *
 * The bottom navigation bar with the 5 main tabs (Home / Catalog / QR / Orders / Profile)
 * is rendered at the root Scaffold level and shown on every route except the auth flow
 * (phone / OTP) and the scanner. Tab selection pops back to the start destination with
 * `saveState = true` + `restoreState = true` so switching tabs keeps each tab's state.
 */

private val BARLESS_ROUTES = setOf("phone", "otp/{phone}", "scan")

private val MAIN_TABS = listOf(
    BottomTab("home", R.string.nav_home, Icons.Filled.Home),
    BottomTab("catalog", R.string.nav_catalog, Icons.Filled.Storefront),
    BottomTab("qr", R.string.nav_scan, Icons.Filled.QrCodeScanner),
    BottomTab("orders", R.string.nav_orders, Icons.AutoMirrored.Filled.List),
    BottomTab("profile", R.string.nav_profile, Icons.Filled.Person),
)

@Composable
fun AppNavHost() {
    val navController = rememberNavController()

    // destination.route is the declared pattern, such as "otp/{phone}", not the filled path. This
    // is why BARLESS_ROUTES lists patterns. It is null before the graph sets its first
    // destination, which also hides the bar.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    // Cart count drives the cart badge on the Catalog and Orders screens.
    // Collected once here so the number stays accurate across tab switches.
    val cartRepo: CartRepository = koinInject()
    // Collected at the root so every screen that shows cartCount reads the same state. Screens
    // built here recompose when the count changes.
    val cartState by cartRepo.state.collectAsState()

    val deepLinks: DeepLinkBus = koinInject()
    val pendingUri by deepLinks.uri.collectAsState()
    val resolveApi: ResolveApi = koinInject()
    val context = LocalContext.current

    // Show a toast whenever a session-expired signal arrives so the user isn't left silent.
    val sessionExpiredBus: SessionExpiredBus = koinInject()
    val sessionExpiredMsg = stringResource(R.string.error_session_expired)
    // Keyed on Unit, so the collector starts once and lives as long as AppNavHost stays composed.
    LaunchedEffect(Unit) {
        sessionExpiredBus.expired.collect {
            Toast.makeText(context, sessionExpiredMsg, Toast.LENGTH_SHORT).show()
        }
    }
    // Deep-link dispatcher. Two URL shapes:
    //   1. /r/<code>  → resolve the code and navigate to business / pos / table.
    //   2. /app/orders/<id> → direct navigation to the order without an API round-trip.
    // Any other shape is silently consumed so bogus links don't wedge the bus.
    LaunchedEffect(pendingUri) {
        // A null value means nothing is pending. Returning here without consume() keeps the bus
        // from being cleared in a loop. Each new URI restarts this effect because it is the key.
        val uri = pendingUri ?: return@LaunchedEffect
        val segs = uri.pathSegments
        when {
            // The size check guards the index. For example, "/r/abc" gives ["r", "abc"] and
            // resolves "abc". Any extra segments are ignored.
            segs.size >= 2 && segs[0] == "r" -> {
                resolveAndRoute(segs[1], resolveApi, navController, context)
            }
            // "/app/orders/42" gives ["app", "orders", "42"] and opens order "42" without a
            // resolve call. Segments after the third are ignored.
            segs.size >= 3 && segs[0] == "app" && segs[1] == "orders" -> {
                navController.navigate(Routes.order(segs[2])) {
                    popUpTo("home")
                    launchSingleTop = true
                }
            }
        }
        // consume() runs for every non-null URI, matched or not, and only after routing finishes.
        // Unknown shapes are still cleared.
        deepLinks.consume()
    }

    val onTabSelected: (String) -> Unit = { route ->
        // Standard tab-root behaviour: collapse the back stack to the graph start and
        // restore any previously-saved state for the tapped tab. `launchSingleTop`
        // prevents duplicate tab destinations when the user taps a tab twice.
        navController.navigate(route) {
            // Not inclusive, so Home stays as the root. The popped tab's stack is saved, and
            // restoreState brings it back on its next selection.
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // The bottom bar is hidden on the auth flow and the scanner.
    val showBottomBar = currentRoute != null && currentRoute !in BARLESS_ROUTES

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomBar) {
                MainBottomBar(
                    tabs = MAIN_TABS,
                    currentRoute = currentRoute,
                    onTabClick = onTabSelected,
                )
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "home",
            // The root Scaffold's inner padding reserves the space the bottom bar occupies.
            modifier = Modifier.padding(padding),
        ) {
            composable("phone") {
                PhoneScreen(
                    onCodeSent = { phone ->
                        navController.navigate(Routes.otp(phone))
                    },
                )
            }
            composable(
                route = "otp/{phone}",
                arguments = listOf(navArgument("phone") { type = NavType.StringType }),
            ) { entry ->
                val phone = entry.arguments?.getString("phone").orEmpty()
                OtpScreen(
                    phone = phone,
                    onSignedIn = {
                        // Drop the auth screens from the back stack
                        navController.popBackStack("phone", inclusive = true)
                    },
                    onBack = { navController.popBackStack() },
                )
            }
            composable("home") {
                HomeScreen(
                    onOpenBusiness = { id -> navController.navigate(Routes.business(id)) },
                    // Empty-state CTAs route to the Catalog tab.
                    onExploreCatalog = { onTabSelected("catalog") },
                )
            }
            composable("qr") {
                MyQrScreen(
                    onOpenScanner = { navController.navigate("scan") },
                    // Sign-in is handled from the Profile tab.
                    onSignIn = { onTabSelected("profile") },
                    onOpenBusiness = { id -> navController.navigate(Routes.business(id)) },
                )
            }
            composable("catalog") {
                CatalogScreen(
                    onOpenBusiness = { id -> navController.navigate(Routes.business(id)) },
                    // Cart-shortcut button — opens the global Cart screen.
                    onOpenCart = { navController.navigate("cart") },
                    cartCount = cartState.totalCount,
                )
            }
            composable("profile") {
                // cartRepo is already obtained at the top of AppNavHost — reuse the same instance.
                val sessionRepo: SessionRepository = koinInject()
                val profileScope = rememberCoroutineScope()
                ProfileScreen(
                    onLogin = { navController.navigate("phone") },
                    onLogout = {
                        // Signing out empties the session and then the signed-in user's cart.
                        profileScope.launch { clearSessionAndCart(sessionRepo, cartRepo) }
                    },
                    onSignedOut = {
                        // Replace the stack with Home so back can't return to the logged-out Profile.
                        navController.navigate("home") { popUpTo("home") { inclusive = true } }
                    },
                    onPersonal = { navController.navigate("profile/personal") },
                    onEmail = { navController.navigate("profile/email") },
                    onAbout = { navController.navigate("about") },
                    onBusinessLead = { navController.navigate("profile/business-lead") },
                )
            }

            composable("profile/email") {
                EmailScreen(onBack = { navController.popBackStack() })
            }
            composable("profile/personal") {
                PersonalScreen(onBack = { navController.popBackStack() })
            }
            composable("profile/business-lead") {
                BusinessLeadScreen(onBack = { navController.popBackStack() })
            }
            composable("about") {
                AboutScreen(onBack = { navController.popBackStack() })
            }
            composable("orders") {
                // OrdersListScreen serves both authed users and guests from the same
                // composable, driven by isAuthed + hasSession.
                val ordersSessionRepo: SessionRepository = koinInject()
                // All three flows start at false until they emit. The first frame therefore
                // renders as a guest without a session.
                val isAuthed by ordersSessionRepo.isAuthedFlow.collectAsState(false)
                val hasSessionForOrders by ordersSessionRepo.hasSessionFlow.collectAsState(false)
                val guestRenewed by ordersSessionRepo.guestRenewedFlow.collectAsState(false)
                val ordersScope = rememberCoroutineScope()
                OrdersListScreen(
                    isGuest = !isAuthed,
                    hasSession = hasSessionForOrders,
                    guestRenewed = guestRenewed,
                    onLogout = { ordersScope.launch { clearSessionAndCart(ordersSessionRepo, cartRepo) } },
                    onSignIn = { onTabSelected("profile") },
                    onOpenOrder = { orderId -> navController.navigate(Routes.order(orderId)) },
                    onOpenCart = { navController.navigate("cart") },
                    cartCount = cartState.totalCount,
                )
            }
            composable(
                route = "business/{id}?pos={pos}&table={table}",
                // `pos` + `table` are optional so a business can be opened with or
                // without a preselected point of sale / table.
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("pos") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("table") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { entry ->
                val bizId = entry.arguments?.getString("id").orEmpty()
                // Absent query parameters stay null through the nullable defaults. Null is passed
                // on as "no preselection".
                val pos = entry.arguments?.getString("pos")
                val table = entry.arguments?.getString("table")
                BusinessScreen(
                    businessId = bizId,
                    initialPosId = pos,
                    initialTableId = table,
                    onBack = { navController.popBackStack() },
                    onOpenCart = { navController.navigate("cart") },
                )
            }
            composable("cart") {
                // CartScreen serves both authed users and guests; isGuest picks the content.
                val cartSessionRepo: SessionRepository = koinInject()
                val isAuthedForCart by cartSessionRepo.isAuthedFlow.collectAsState(false)
                CartScreen(
                    isGuest = !isAuthedForCart,
                    onLogin = { onTabSelected("profile") },
                    onBack = { navController.popBackStack() },
                    onOrderPlaced = { orderId, paying ->
                        navController.navigate(Routes.order(orderId, paying)) {
                            // Pop back to Home so back-press on the order screen doesn't
                            // return to the cart.
                            popUpTo("home")
                        }
                    },
                )
            }
            composable(
                route = "order/{id}?pay={pay}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("pay") { type = NavType.BoolType; defaultValue = false },
                ),
            ) { entry ->
                val id = entry.arguments?.getString("id").orEmpty()
                // The declared default is false, so a route without ?pay= opens without the
                // payment view.
                val pay = entry.arguments?.getBoolean("pay") ?: false
                OrderDetailScreen(
                    orderId = id,
                    payNow = pay,
                    onBack = { navController.popBackStack() },
                )
            }
            composable("scan") {
                // Scanner emits a raw code; it goes through the deep-link resolver so the
                // same business / pos / table routing rules apply for QR scan + system link.
                val scanScope = rememberCoroutineScope()
                QrScannerScreen(
                    onBack = { navController.popBackStack() },
                    onCodeScanned = { code ->
                        scanScope.launch { resolveAndRoute(code, resolveApi, navController, context) }
                    },
                )
            }
        }
    }
}

internal suspend fun resolveAndRoute(
    code: String,
    api: ResolveApi,
    nav: NavController,
    context: Context,
) {
    // Any failure ends in the same toast with no navigation: a thrown exception from the call, a
    // non-2xx response, or a successful response with a null body. A cancelled call (the link
    // changed meanwhile) is passed on, so it neither toasts nor lets its caller consume the new link.
    val resolved = runCatching { api.resolve(code) }.onFailure { if (it is CancellationException) throw it }
        .getOrNull()?.takeIf { it.isSuccessful }?.body()
    if (resolved == null) {
        Toast.makeText(context, context.getString(R.string.deeplink_open_failed), Toast.LENGTH_SHORT).show()
        return
    }
    val route = when {
        // A table route needs both posId and tableId. A "table" result missing tableId skips the
        // pos branch, which matches only type "pos", and opens the bare business page.
        resolved.type == "table" && resolved.posId != null && resolved.tableId != null ->
            Routes.businessWithTable(resolved.businessId, resolved.posId, resolved.tableId)
        resolved.type == "pos" && resolved.posId != null ->
            Routes.businessWithPos(resolved.businessId, resolved.posId)
        else -> Routes.business(resolved.businessId)
    }
    // popUpTo("home") is not inclusive, so Home stays under the business screen and back returns
    // there. Any scanner or other screens above Home are dropped.
    nav.navigate(route) {
        popUpTo("home")
    }
}
