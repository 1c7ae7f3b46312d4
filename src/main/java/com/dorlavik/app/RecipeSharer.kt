/*
 * Opens a chooser to share a JSON recipe URI; the ClipData and the read-grant flag let the
 * receiving app open the URI.
 */
package com.dorlavik.app

import android.content.ClipData
import android.content.Intent
import android.net.Uri

internal fun MainActivity.shareRecipe(uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/json"
        putExtra(Intent.EXTRA_STREAM, uri)
        clipData = ClipData.newRawUri("DorlaVik filter", uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, "分享这份色彩"))
}
