/*
 * Reads a postcard's filter into pendingImport while busy is set, and turns any failure into a
 * message for the user.
 */
package com.dorlavik.app

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun importPostcard(
    busy: MutableState<Boolean>,
    activity: MainActivity,
    uri: Uri,
    pendingImport: MutableState<NamedFilter?>,
    message: MutableState<String?>,
) {
    busy.value = true
    try {
        pendingImport.value = readPostcardFilter(activity, uri)
    } catch (error: CancellationException) {
        throw error
    } catch (_: OutOfMemoryError) {
        message.value = "图片过大，无法识别，请选择清晰的二维码裁剪图"
    } catch (error: Exception) {
        message.value = "读取明信片失败：${error.localizedMessage ?: "未找到滤镜二维码"}"
    } finally {
        busy.value = false
    }
}
