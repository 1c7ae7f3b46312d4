/*
 * Loads photos as software-allocated sRGB bitmaps, optionally downscaled for preview. applyPreset
 * draws a photo through the colour matrix that presetMatrix builds, writing the result into a new
 * ARGB_8888 bitmap of the same size.
 */
package com.dorlavik.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.ColorSpace
import android.graphics.ImageDecoder
import android.graphics.Paint
import android.net.Uri
import kotlin.math.max

// Saturation first, then contrast around mid-grey plus brightness, with warmth shifting red up and blue down.
fun presetMatrix(p: FilterPreset) = ColorMatrix().apply {
    setSaturation(p.saturation)
    // With contrast 1.5 and brightness 10, the intercept is (1−1.5)×128+10 = −54, so mid-grey 128
    // maps to 128×1.5−54 = 138. Contrast pivots on 128, and brightness then shifts the result.
    val intercept = ((1f - p.contrast) * 128f) + p.brightness
    val array = floatArrayOf(
        p.contrast, 0f, 0f, 0f, intercept + p.warmth,
        0f, p.contrast, 0f, 0f, intercept,
        0f, 0f, p.contrast, 0f, intercept - p.warmth,
        0f, 0f, 0f, 1f, 0f
    )
    postConcat(ColorMatrix(array))
}

fun applyPreset(src: Bitmap, preset: FilterPreset): Bitmap {
    val output = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
    Canvas(output).drawBitmap(
        src, 0f, 0f,
        Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(presetMatrix(preset))
        }
    )
    return output
}

fun loadPhoto(context: Context, uri: Uri, preview: Boolean, maxEdge: Int = 1600): Bitmap {
    val source = ImageDecoder.createSource(context.contentResolver, uri)
    return ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
        if (preview) {
            // The scale is capped at 1.0, so only larger images shrink. A 4000×3000 photo with
            // maxEdge 1600 gives a scale of 0.4 and a 1600×1200 target.
            val scale = minOf(1.0, maxEdge.toDouble() / max(info.size.width, info.size.height))
            decoder.setTargetSize(
                (info.size.width * scale).toInt().coerceAtLeast(1),
                (info.size.height * scale).toInt().coerceAtLeast(1)
            )
        }
    }
}
