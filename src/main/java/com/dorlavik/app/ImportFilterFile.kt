/*
 * Reads a filter file and stages it in pendingImport, or sets message on failure. Busy stays true
 * for the whole attempt.
 */
package com.dorlavik.app

import android.net.Uri

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun importFilterFile(
    busy: MutableState<Boolean>,
    activity: MainActivity,
    uri: Uri,
    pendingImport: MutableState<NamedFilter?>,
    message: MutableState<String?>
) {
    busy.value = true
    try {
        val (recipe, detectedName) = readFilterFile(activity, uri)
        val name = detectedName.ifBlank { "导入滤镜" }
        pendingImport.value = NamedFilter(name, recipe)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        message.value = "导入失败：${error.localizedMessage}"
    } finally {
        busy.value = false
    }
}
