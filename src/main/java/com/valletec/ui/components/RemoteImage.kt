package com.valletec.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/**
 * Remote network image that falls back to the supplied [placeholder] on any load failure.
 * A blank or missing [url] shows the placeholder without making a request at all.
 */
@Composable
fun RemoteImage(url: String?, shape: Shape, placeholder: @Composable () -> Unit) {
    val model = url?.takeIf { it.isNotBlank() }
    // Keyed on the model, so a new URL clears an earlier failure and is tried again.
    val failed = remember(model) { mutableStateOf(false) }
    if (model == null || failed.value) {
        placeholder()
    } else {
        // A failed load sets the flag, which swaps this image for the placeholder on the next
        // recomposition.
        AsyncImage(
            model = model,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            onError = { _: AsyncImagePainter.State.Error -> failed.value = true },
            modifier = Modifier.fillMaxSize().clip(shape),
        )
    }
}
