/*
 * Decodes the bundled asset coast.jpg on the IO dispatcher, closing the asset stream afterwards.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCoastBitmap(activity: MainActivity): Bitmap = withContext(Dispatchers.IO) {
    activity.assets.open("coast.jpg").use { BitmapFactory.decodeStream(it) }
}
