/*
 * Renders text as a QR code whose modules use the pinned scheme's onSurface color over its
 * surfaceContainerLowest background, with the padding acting as the quiet zone. encode builds the
 * bitmap once per text and color.
 */
package com.valletec.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.valletec.ui.theme.lightColorScheme

@Composable
fun QrCode(text: String, modifier: Modifier = Modifier) {
    // Pinning this scheme keeps the colors the same whatever theme surrounds the composable.
    MaterialTheme(colorScheme = lightColorScheme) {
        val module = MaterialTheme.colorScheme.onSurface.toArgb()
        // Keyed on both text and color, so a change to either re-encodes.
        val bitmap = remember(text, module) { encode(text, module) }
        // Dark modules on a light square, padded by the quiet zone.
        Box(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surfaceContainerLowest, MaterialTheme.shapes.medium)
                .padding(QUIET_ZONE),
            contentAlignment = Alignment.TopStart,
        ) {
            // No filtering when scaling, so the module grid stays pixel-sharp.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                filterQuality = FilterQuality.None,
            )
        }
    }
}

private val QUIET_ZONE = 12.dp

private fun encode(text: String, module: Int): Bitmap {
    // A requested size of 0×0 makes ZXing render one pixel per module. Margin 0 drops its built-in
    // border, since padding supplies it.
    val matrix = QRCodeWriter().encode(
        text, BarcodeFormat.QR_CODE, 0, 0,
        mapOf(EncodeHintType.MARGIN to 0),
    )
    val width = matrix.width
    val height = matrix.height
    val clear = Color.Transparent.toArgb()
    // Pixels are row-major. With width 21, i=45 maps to x=3, y=2. Unset cells stay transparent so
    // the background shows through.
    val pixels = IntArray(width * height) { i ->
        if (matrix.get(i % width, i / width)) module else clear
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}
