/*
 * Chooses among three states under a top bar: no camera; no camera permission, with a button that
 * asks for it; or a live preview with a hint overlay. CameraPreview binds a CameraX preview and
 * image analysis to the lifecycle owner. On one background thread, decodeFrame copies each frame
 * and QrFrameDecoder reads it. Only text that differs from the last text handed on is posted to
 * the main thread for onCodeScanned.
 */
package com.valletec.ui.scan

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.valletec.R
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTopBar

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * Scans QR codes with the camera and hands each newly decoded text to [onCodeScanned], once.
 * Without a camera, or until the camera permission is granted, a message is shown instead.
 */
@Composable
fun QrScannerScreen(
    onBack: () -> Unit,
    onCodeScanned: (String) -> Unit,
) {
    val context = LocalContext.current
    val hasCamera = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) }
    // Starts from the permission as it is when first composed; later changes arrive only through
    // the launcher below.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
        )
    }
    // A grant sets granted to true and the next recomposition shows the preview; a denial leaves
    // the prompt in place.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppTopBar(title = stringResource(R.string.scan_title), onBack = onBack)
        // The camera check comes first, so a device without a camera never asks for permission.
        when {
            !hasCamera -> ScanMessage(stringResource(R.string.scan_unsupported))
            !granted -> ScanMessage(stringResource(R.string.scan_permission_required)) {
                AppPrimaryButton(
                    text = stringResource(R.string.scan_permission_grant),
                    onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                )
            }
            else -> Box(Modifier.fillMaxSize()) {
                CameraPreview(onCodeScanned)
                Text(
                    text = stringResource(R.string.scan_hint_point),
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(24.dp)
                        .background(Color.Black.copy(alpha = 0.6f), MaterialTheme.shapes.small)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** A centred message with an optional action below it. */
@Composable
private fun ScanMessage(text: String, action: @Composable () -> Unit = {}) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = text, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
        // The default action is empty, so the unsupported message shows text only.
        action()
    }
}

/**
 * CameraX preview plus frame analysis, bound to the screen's lifecycle; unbound and its analysis
 * thread shut down when the preview leaves the screen.
 */
@Composable
private fun CameraPreview(onCodeScanned: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The analyzer lives as long as the effect. Reading the callback through this state lets it
    // call the newest onCodeScanned without rebinding the camera.
    val currentOnCodeScanned by rememberUpdatedState(onCodeScanned)
    // Remembered so that the view whose surfaceProvider feeds Preview is the same one AndroidView
    // shows below.
    val previewView = remember { PreviewView(context) }
    // The last text handed on; later frames holding the same text are dropped.
    val lastText = remember { AtomicReference<String?>(null) }

    // Keyed on the lifecycle owner: a new owner disposes this binding and builds a fresh one with
    // a new executor.
    DisposableEffect(lifecycleOwner) {
        val analysisExecutor = Executors.newSingleThreadExecutor()
        val mainExecutor = ContextCompat.getMainExecutor(context)
        val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
        // KEEP_ONLY_LATEST drops frames that arrive while one is being decoded, so a slow decode
        // never builds a backlog.
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // image.use closes each ImageProxy after decoding, even when decoding throws. No new frame
        // reaches the analyzer while one stays open.
        analysis.setAnalyzer(analysisExecutor) { image ->
            val text = image.use { decodeFrame(it) }
            // getAndSet stores the new text and returns the old one, and text is sent only when
            // the two differ, so frames A, A, B, A give callbacks A, B, A. Frames with no code
            // leave lastText unchanged, so the same code seen again after a gap is not sent twice.
            if (text != null && lastText.getAndSet(text) != text) {
                mainExecutor.execute { currentOnCodeScanned(text) }
            }
        }
        // Set only once the provider future completes; if the effect is disposed before then,
        // onDispose has nothing to unbind.
        var provider: ProcessCameraProvider? = null
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener(
            {
                provider = providerFuture.get().also {
                    // The back camera when there is one; a device with only a front camera uses that.
                    val selector = if (it.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                        CameraSelector.DEFAULT_BACK_CAMERA
                    } else {
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    }
                    // unbindAll clears use cases bound earlier on the shared provider, so only
                    // this preview and analysis remain bound.
                    it.unbindAll()
                    it.bindToLifecycle(lifecycleOwner, selector, preview, analysis)
                }
            },
            mainExecutor,
        )
        onDispose {
            // Unbinds only these two use cases.
            provider?.unbind(preview, analysis)
            analysis.clearAnalyzer()
            analysisExecutor.shutdown()
        }
    }

    AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
}

/** Copies the frame's Y plane and decodes it; null when the frame holds no QR code. */
private fun decodeFrame(image: ImageProxy): String? {
    // planes[0] is the Y plane of the YUV_420_888 frames that ImageAnalysis delivers by default.
    val plane = image.planes[0]
    val buffer = plane.buffer
    // Copies all remaining bytes, which can be fewer than rowStride times height because the last
    // row may stop at width.
    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
    return QrFrameDecoder.decode(bytes, image.width, image.height, plane.rowStride)
}
