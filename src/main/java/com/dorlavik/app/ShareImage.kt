package com.dorlavik.app

import android.content.ClipData
import android.content.Intent
import android.net.Uri

private fun shareImage(activity: MainActivity, uri: Uri) {
val intent = Intent(Intent.ACTION_SEND).apply {
type = "image/jpeg"
putExtra(Intent.EXTRA_STREAM, uri)
// The ClipData carries the URI so the read grant below reaches the receiving app.
clipData = ClipData.newRawUri("DorlaVik postcard", uri)
addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
activity.startActivity(Intent.createChooser(intent, "分享旅行明信片"))
}
