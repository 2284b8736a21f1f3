/*
 * State for the QR screen: the loaded code, if any, and an optional error string resource id.
 */
package com.valletec.ui.qr

import androidx.annotation.StringRes

import com.valletec.data.me.dto.MyQr

data class MyQrUiState(
    val qr: MyQr? = null,
    @StringRes val error: Int? = null,
)
