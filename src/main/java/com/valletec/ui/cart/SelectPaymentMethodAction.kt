/*
 * A one-argument callback that forwards the chosen payment method string to
 * CartViewModel.selectPaymentMethod.
 */
package com.valletec.ui.cart

internal class SelectPaymentMethodAction(
    private val viewModel: CartViewModel,
) : (String) -> Unit {
    override fun invoke(paymentMethod: String) {
        viewModel.selectPaymentMethod(paymentMethod)
    }
}
