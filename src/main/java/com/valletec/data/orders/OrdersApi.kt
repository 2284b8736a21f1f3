/*
 * Declares the order-service HTTP calls as Retrofit suspend functions, with paths resolved against
 * the Retrofit base URL. Preview and create post the same CreateOrderRequest, so a client can show
 * an OrderPreview before creating the Order. Every call except startPayment returns the decoded
 * body, so a non-2xx status makes Retrofit throw HttpException instead.
 */
package com.valletec.data.orders

import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.Order
import com.valletec.data.orders.dto.OrderListItem
import com.valletec.data.orders.dto.OrderPreview
import com.valletec.data.orders.dto.PaymentSession
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Контракт order-service.
 */
interface OrdersApi {
    @GET("api/orders")
    suspend fun list(): List<OrderListItem>

    @GET("api/orders/{id}")
    suspend fun get(@Path("id") id: String): Order

    @POST("api/orders/preview")
    suspend fun preview(@Body body: CreateOrderRequest): OrderPreview

    @POST("api/orders")
    suspend fun create(@Body body: CreateOrderRequest): Order

    /**
     * Начать оплату. Отдаём Response целиком: вызывающему доступны код и тело ошибки.
     */
    @POST("api/orders/{id}/payment")
    suspend fun startPayment(@Path("id") id: String): Response<PaymentSession>

    @POST("api/orders/{id}/cancel")
    suspend fun cancel(@Path("id") id: String): Order
}
