/*
 * Decodes the bundled lake.jpg into a bitmap and closes the asset stream after decoding.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal fun MainActivity.loadLakeSample(): Bitmap {
    assets.open("lake.jpg").use { input ->
        return BitmapFactory.decodeStream(input)
    }
}
