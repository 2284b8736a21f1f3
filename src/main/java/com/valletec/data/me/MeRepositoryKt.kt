package com.valletec.data.me

import okhttp3.MediaType.Companion.toMediaType

/**
 * Form-data name under which setPhoto sends the bytes.
 */
internal const val PHOTO_PART = "photo"

/**
 * Fixed file name sent with every upload, whatever the picked file was called.
 */
internal const val PHOTO_FILE_NAME = "photo.jpg"

/** Content type of the uploaded photo. */
internal val JPEG = "image/jpeg".toMediaType()
