package com.valletec.data.me

/** Longest side of the encoded photo, in px. */
private const val MAX_SIDE_PX = 1024

/** JPEG compression quality. */
private const val JPEG_QUALITY = 85
