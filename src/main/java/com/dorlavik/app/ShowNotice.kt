package com.dorlavik.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

/**
 * Suspends until the snackbar is dismissed, so a newer message can arrive meanwhile.
 */
internal suspend fun showNotice(snackbar: SnackbarHostState, message: MutableState<String?>) {
val text = message.value ?: return
snackbar.showSnackbar(text)
// Clear only if no newer message replaced this one while it was shown
if (message.value == text) message.value = null
}
