/*
 * Adapts PersonalViewModel.setWhatsapp to a plain (Boolean) -> Unit callback for a toggle.
 */
package com.valletec.ui.profile

/**
 * Передаёт переключатель WhatsApp в [PersonalViewModel.setWhatsapp].
 */
internal class PersonalWhatsappSetter(
    private val viewModel: PersonalViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setWhatsapp(value)
    }
}
