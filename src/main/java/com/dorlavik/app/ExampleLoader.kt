/*
 * Loads a bundled example photo into the editor, and applies the chosen look's preset and name
 * when a look is given. The busy flag stays true for the whole run and is cleared in finally. The
 * asset copy runs on the IO dispatcher.
 */
package com.dorlavik.app

import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadExample(
    look: TravelLook?,
    busy: MutableState<Boolean>,
    activity: MainActivity,
    brightness: MutableFloatState,
    saturation: MutableFloatState,
    contrast: MutableFloatState,
    warmth: MutableFloatState,
    name: MutableState<String>,
    photoUri: MutableState<String?>,
    screen: MutableState<String>,
    message: MutableState<String?>,
) {
    busy.value = true
    try {
        // A null look, or any other name, falls back to coast.jpg.
        val asset = if (look?.name == "清透山野") "lake.jpg" else "coast.jpg"
        val file = withContext(Dispatchers.IO) { activity.copyExampleAsset(asset) }
        look?.let {
            use(brightness, saturation, contrast, warmth, it.preset)
            name.value = it.name
        }
        photoUri.value = Uri.fromFile(file).toString()
        screen.value = "editor"
    } catch (error: CancellationException) {
        // Rethrown so that cancellation is not shown as a load failure.
        throw error
    } catch (_: Exception) {
        message.value = "示例读取失败，请导入本地照片"
    } finally {
        busy.value = false
    }
}
