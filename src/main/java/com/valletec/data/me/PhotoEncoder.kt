package com.valletec.data.me

import android.net.Uri

/**
 * Turns a picked image into JPEG bytes ready for upload.
 */
interface PhotoEncoder {
    /**
     * setPhoto labels these bytes image/jpeg without checking them.
     */
    suspend fun encode(uri: Uri): ByteArray
}
