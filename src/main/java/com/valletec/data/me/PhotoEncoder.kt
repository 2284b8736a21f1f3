package com.valletec.data.me

import android.net.Uri

/** Longest side of the encoded photo, in px. */
private const val MAX_SIDE_PX = 1024

/** JPEG compression quality. */
private const val JPEG_QUALITY = 85

/**
 * Turns a picked image into JPEG bytes ready for upload.
 */
interface PhotoEncoder {
    /**
     * setPhoto labels these bytes image/jpeg without checking them.
     */
    suspend fun encode(uri: Uri): ByteArray
}
