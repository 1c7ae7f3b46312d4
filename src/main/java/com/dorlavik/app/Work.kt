/*
 * Wraps background jobs for the UI: work sets busy, runs block on the IO dispatcher, then reports
 * doneText or an error through message.
 */
package com.dorlavik.app

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only invokes block in the caller's context, without busy, dispatcher switch or error handling.
 */
internal suspend fun CoroutineScope.work(block: suspend () -> Unit) {
    block()
}

/**
 * Launches block in scope off the main thread under the busy overlay; the message then tells
 * doneText, or what failed.
 */
internal fun work(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    doneText: String,
    block: suspend () -> Unit
) {
    scope.launch {
        busy.value = true
        try {
            withContext(Dispatchers.IO) { block() }
            message.value = doneText
        } catch (error: CancellationException) {
            // Rethrown so cancellation ends the coroutine rather than showing as a failure
            // message.
            throw error
        } catch (_: OutOfMemoryError) {
            message.value = "图片过大，内存不足"
        } catch (error: Exception) {
            message.value = "操作失败：${error.localizedMessage}"
        } finally {
            // Clears busy on every outcome.
            busy.value = false
        }
    }
}
