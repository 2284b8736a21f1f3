/*
 * A no-argument callback that calls retryPreview on the captured CartViewModel.
 */
package com.valletec.ui.cart

internal class RetryPreviewAction(
    private val viewModel: CartViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryPreview()
    }
}
