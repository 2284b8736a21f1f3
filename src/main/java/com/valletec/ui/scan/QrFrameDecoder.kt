/*
 * Wraps a raw luminance buffer in ZXing's planar source, binarizes it and runs a QR reader,
 * mapping every reader failure to null.
 */
package com.valletec.ui.scan

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Decodes a QR code from the luminance (Y) plane of a camera frame. Plain ZXing, so it runs
 * without a camera.
 */
object QrFrameDecoder {

    /**
     * [yPlane] holds [height] rows of [rowStride] bytes each (the last row may be only [width]
     * long); returns the QR text, or null when the frame holds no readable QR code.
     */
    fun decode(yPlane: ByteArray, width: Int, height: Int, rowStride: Int = width): String? {
        // rowStride is the data width and width is the crop from (0, 0), so padding bytes past
        // width are skipped. With width 640 and rowStride 704, each row uses 640 of its 704 bytes.
        // rowStride must be at least width.
        val source = PlanarYUVLuminanceSource(yPlane, rowStride, height, 0, 0, width, height, false)
        return try {
            // A new reader per frame, so frames can be decoded on any thread.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), HINTS).text
        } catch (e: ReaderException) {
            // NotFound, Checksum or Format: no readable code in this frame.
            null
        }
    }

    /**
     * TRY_HARDER trades speed for a more thorough search; the map is built once and shared.
     */
    private val HINTS = mapOf(DecodeHintType.TRY_HARDER to true)
}
