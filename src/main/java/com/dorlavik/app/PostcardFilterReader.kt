/*
 * Reads a filter from a postcard photo's QR code on the IO dispatcher, and recycles the decoded
 * bitmap even when reading fails.
 */
package com.dorlavik.app

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readPostcardFilter(activity: MainActivity, uri: Uri): NamedFilter = withContext(Dispatchers.IO) {
    val bitmap = loadPhoto(activity, uri, true, 3200)
    try {
        readPostcardQr(bitmap)
    } finally {
        bitmap.recycle()
    }
}
