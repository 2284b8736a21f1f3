package com.valletec.data

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * In-app bus for a deep link delivered to the app.
 *
 * Backed by a StateFlow so a link published before any collector is attached is not lost,
 * and cleared via [consume] once handled.
 */
class DeepLinkBus {
    private val _uri = MutableStateFlow<Uri?>(null)
    val uri: StateFlow<Uri?> = _uri

    /** Emit a freshly received link. */
    fun publish(value: Uri?) {
        // StateFlow skips a value equal to the current one, so publishing the same link again
        // before consume emits nothing new.
        _uri.value = value
    }

    /** Clear after dispatch so the same link isn't re-handled on recomposition. */
    fun consume() {
        _uri.value = null
    }
}
