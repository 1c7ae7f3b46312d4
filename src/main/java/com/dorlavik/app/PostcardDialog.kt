/*
 * Shows a full-screen postcard editing dialog whose preview image is rendered off the main thread.
 * Each change to the photo, preset, filter name, title or caption restarts a keyed effect. The
 * effect waits 200ms, renders at 900 on the Default dispatcher, and writes the bitmap or an error
 * message into two state holders. Those holders are passed to PostcardDialogContent, which reads
 * them.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Full-screen postcard dialog with title and caption editing and a 200ms-debounced preview.
 * Offers export and share actions.
 */
@Composable
fun PostcardDialog(
    photo: Bitmap,
    preset: FilterPreset,
    filterName: String,
    title: String, caption: String,
    onTitle: (String) -> Unit, onCaption: (String) -> Unit,
    onDismiss: () -> Unit, onExport: () -> Unit, onShare: () -> Unit,
) {
    // Debounced preview: regenerate bitmap 200ms after any input change
    val previewState = remember { mutableStateOf<Bitmap?>(null) }
    // The state objects themselves go to the content composable so it sees updates, while the
    // delegates give this scope plain reads and writes.
    var preview by previewState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // A change to any key cancels the running effect, including its delay, so only a 200ms pause
    // in edits reaches the render.
    LaunchedEffect(photo, preset, filterName, title, caption) {
        delay(200)
        try {
            preview = withContext(Dispatchers.Default) {
                renderPostcard(photo, preset, filterName, title, caption, 900)
            }
            // A successful render clears any error left from an earlier attempt.
            error = null
        } catch (e: CancellationException) {
            // Rethrowing lets a superseded render stop quietly instead of being reported as a
            // failure.
            throw e
        } catch (e: OutOfMemoryError) {
            error = "预览内存不足，请使用较小的图片"
        } catch (e: Exception) {
            error = "预览失败：" + e.localizedMessage
        }
    }

    // Turning off the platform default width lets fillMaxSize cover the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        DorlaVikTheme {
            Surface(modifier = Modifier.fillMaxSize().testTag("postcard-screen"), color = paper) {
                PostcardDialogContent(onDismiss, previewState, errorState, title, onTitle, caption, onCaption, onExport, onShare)
            }
        }
    }
}
