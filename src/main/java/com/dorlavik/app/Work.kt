package com.dorlavik.app

import kotlinx.coroutines.CoroutineScope

/**
 * Runs block inline in the caller's context; the receiver scope launches nothing.
 */
internal suspend fun CoroutineScope.work(block: suspend () -> Unit) {
    block()
}
