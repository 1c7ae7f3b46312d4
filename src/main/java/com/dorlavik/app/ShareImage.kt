/*
 * Shares postcard images through the system chooser: shareBitmap saves a bitmap as a cache JPEG,
 * turns it into a FileProvider content URI and passes it to shareImage on the main thread, which
 * sends it with temporary read permission.
 */
package com.dorlavik.app

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun shareImage(activity: MainActivity, uri: Uri) {
val intent = Intent(Intent.ACTION_SEND).apply {
type = "image/jpeg"
putExtra(Intent.EXTRA_STREAM, uri)
// The ClipData and the grant flag together let the receiving app read the URI.
clipData = ClipData.newRawUri("DorlaVik postcard", uri)
addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
activity.startActivity(Intent.createChooser(intent, "分享旅行明信片"))
}

/**
 * Writes the card as JPEG under cache/postcards, which file_paths.xml covers, recycles it and
 * shares the file; the chooser's own title is shareImage's.
 */
internal suspend fun shareBitmap(activity: MainActivity, bitmap: Bitmap, title: String) {
    val dir = File(activity.cacheDir, "postcards").apply { mkdirs() }
    val file = File(dir, "DorlaVik-postcard-${System.currentTimeMillis()}.jpg")
    try {
        // check throws if compression fails, and recycle still runs in either case.
        file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)) }
    } finally { bitmap.recycle() }
    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.files", file)
    withContext(Dispatchers.Main) { shareImage(activity, uri) }
}
