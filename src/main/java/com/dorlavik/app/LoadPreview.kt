/*
 * Loads the chosen photo into photo on the IO dispatcher, with busy set meanwhile; on failure it
 * posts a message and clears photoUri.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPreview(
photoUri: MutableState<String?>,
busy: MutableState<Boolean>,
activity: MainActivity,
photo: MutableState<Bitmap?>,
message: MutableState<String?>
) {
val uri = photoUri.value ?: return
busy.value = true
try {
photo.value = withContext(Dispatchers.IO) { loadPhoto(activity, Uri.parse(uri), true) }
} catch (error: CancellationException) {
// Rethrown so that a cancelled load shows no failure message and the coroutine still ends.
throw error
} catch (error: OutOfMemoryError) {
message.value = "图片过大，无法载入预览"
photoUri.value = null
} catch (error: Exception) {
message.value = "照片读取失败，请重新选择"
photoUri.value = null
} finally {
busy.value = false
}
}
