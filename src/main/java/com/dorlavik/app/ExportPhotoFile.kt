/*
 * Loads the source photo, applies the preset and writes the result as a quality-98 JPEG to the
 * URI. Nested finally blocks recycle both bitmaps even when a step throws.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.net.Uri

internal suspend fun exportPhotoFile(
    activity: MainActivity,
    source: String,
    preset: FilterPreset,
    uri: Uri
) {
    val full = loadPhoto(activity, Uri.parse(source), false)
    try {
        val result = applyPreset(full, preset)
        try {
            // Mode "wt" truncates any existing content first.
            activity.contentResolver.openOutputStream(uri, "wt")!!.use { stream ->
                check(result.compress(Bitmap.CompressFormat.JPEG, 98, stream))
            }
        } finally { result.recycle() }
    } finally { full.recycle() }
}
