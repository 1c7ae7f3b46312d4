/*
 * Builds a card through the supplied createCard function and writes it as a quality-98 JPEG to the
 * URI, recycling the card even if writing fails.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.net.Uri

internal suspend fun exportPostcardFile(
    activity: MainActivity,
    createCard: (String, FilterPreset, String, String, String) -> Bitmap,
    source: String,
    chosen: FilterPreset,
    chosenName: String,
    title: String,
    caption: String,
    uri: Uri
) {
    val card = createCard(source, chosen, chosenName, title, caption)
    try {
        // check throws when compress reports failure, so a failed encode never passes silently.
        activity.contentResolver.openOutputStream(uri, "wt")!!.use { stream ->
            check(card.compress(Bitmap.CompressFormat.JPEG, 98, stream))
        }
    } finally { card.recycle() }
}
