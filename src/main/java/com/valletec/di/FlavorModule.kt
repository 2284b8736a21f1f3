/*
 * Registers the app's Koin bindings: shared singletons for the cart, the Retrofit-built order and
 * lead APIs, the order event source and order alerts, plus factories for each screen's view model.
 * Every get() resolves a constructor argument by its type, so each requested type needs exactly
 * one binding.
 */
package com.valletec.di

import com.valletec.data.cart.CartRepository
import com.valletec.data.leads.LeadsApi
import com.valletec.data.orders.OrdersApi
import com.valletec.notify.ClientOrderEventSource
import com.valletec.notify.OrderAlerts
import com.valletec.notify.OrderEventSource
import com.valletec.ui.cart.CartViewModel
import com.valletec.ui.catalog.BusinessViewModel
import com.valletec.ui.catalog.CatalogViewModel
import com.valletec.ui.orders.OrderDetailViewModel
import com.valletec.ui.orders.OrdersListViewModel
import com.valletec.ui.profile.BusinessLeadViewModel
import com.valletec.ui.profile.EmailViewModel
import com.valletec.ui.profile.PersonalViewModel
import com.valletec.ui.profile.ProfileViewModel
import com.valletec.ui.qr.MyQrViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit

/** Flavor bindings: cart, orders, order events and alerts, profile, QR and lead form. */
val flavorModule = module {
    single { CartRepository() }
    // Retrofit generates the OrdersApi implementation from its interface; single builds it once,
    // on first request, and reuses it.
    single { get<Retrofit>().create(OrdersApi::class.java) }
    single { ClientOrderEventSource(get(), get(), get(), get()) }
    // The generic event source is the client implementation.
    single<OrderEventSource> { get<ClientOrderEventSource>() }
    // androidContext() only resolves if a context was supplied when Koin started.
    single { OrderAlerts(androidContext(), get(), get(), get()) }
    // viewModel bindings create one instance per owner, kept across configuration changes.
    viewModel { CatalogViewModel(get()) }
    viewModel { BusinessViewModel(get(), get()) }
    viewModel { CartViewModel(get(), get(), get()) }
    viewModel { OrderDetailViewModel(get(), get()) }
    viewModel { OrdersListViewModel(get()) }
    viewModel { ProfileViewModel(get(), get(), get(), get()) }
    viewModel { MyQrViewModel(get(), get()) }
    single { get<Retrofit>().create(LeadsApi::class.java) }
    viewModel { BusinessLeadViewModel(get(), get()) }
    viewModel { EmailViewModel(get()) }
    viewModel { PersonalViewModel(get(), get()) }
}
