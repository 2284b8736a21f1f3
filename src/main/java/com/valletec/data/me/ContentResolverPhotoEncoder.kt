package com.valletec.data.me

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Кодировщик фото: декодируем через ContentResolver, уменьшаем inSampleSize степенью двойки,
 *  пока длинная сторона остаётся не меньше 1024px, EXIF-ориентацию применяем к пикселям, JPEG q≈85. */
class ContentResolverPhotoEncoder(private val context: Context) : PhotoEncoder {

    /**
     * Runs on the IO dispatcher because it makes three blocking ContentResolver reads plus
     * decoding.
     */
    override suspend fun encode(uri: Uri): ByteArray = withContext(Dispatchers.IO) {
        // 1) bounds — узнать размер без полной декодировки.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The stream is used up by each pass, so the uri is reopened for bounds, pixels and EXIF.
        open(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        // A failed bounds pass leaves the sizes non-positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("not an image")

        // 2) есть ли смысл в downscale (inSampleSize — степенью двойки, грубо).
        val roughRatio = (maxOf(bounds.outWidth, bounds.outHeight) / TARGET_MAX_SIDE)
        // Integer division, so 4000x3000 gives 3, then 2, and decodes at 2000x1500. Below 1024 the
        // ratio is 0 and is raised to 1.
        val decode = BitmapFactory.Options().apply { inSampleSize = roughRatio.takeHighestOneBit().coerceAtLeast(1) }
        val bitmap = open(uri).use { BitmapFactory.decodeStream(it, null, decode) }
            ?: throw IllegalArgumentException("not an image")

        // 3) EXIF → повернуть в сами пиксели.
        val rotation = open(uri).use { input ->
            ExifInterface(input).rotationDegrees
        }
        // Rotation runs after downscaling, so the matrix works on the smaller bitmap.
        val oriented = if (rotation != 0) bitmap.rotated(rotation) else bitmap

        // 4) закодировать JPEG q≈85.
        val out = ByteArrayOutputStream()
        oriented.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        out.toByteArray()
    }

    private fun open(uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("unreadable image")

    private companion object {
        const val TARGET_MAX_SIDE = 1024
        const val JPEG_QUALITY = 85
    }

    private fun Bitmap.rotated(degrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }
}
