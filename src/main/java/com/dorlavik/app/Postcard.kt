/*
 * Renders a postcard bitmap: the photo, tinted through the preset's color matrix, on a paper
 * background, above a footer with text lines and a QR code encoding the filter name and preset.
 * readPostcardQr scans such an image back into a NamedFilter. All layout derives from scale =
 * width / 2400, so every offset below is written in 2400-pixel units.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import com.google.zxing.NotFoundException
import java.time.LocalDate
import kotlin.math.min

fun renderPostcard(source: Bitmap, preset: FilterPreset, filterName: String, title: String, caption: String, width: Int = 2400): Bitmap {
    // Any width outside 600..2400 throws IllegalArgumentException before a bitmap is allocated.
    require(width in 600..2400)
    val scale = width / 2400f
    val margin = 100f * scale
    val photoWidth = width - margin * 2f
    // Height follows the photo's aspect ratio, then is clamped. Example: width 1200 gives scale
    // 0.5, margin 50 and photoWidth 1100, and a 4000x3000 photo gives 825, inside 400..1400, so
    // the card is 50 + 825 + 325 = 1200 tall.
    val photoHeight = (source.height * photoWidth / source.width).coerceIn(800f * scale, 2800f * scale)
    val footerHeight = 650f * scale
    val output = Bitmap.createBitmap(width, (margin + photoHeight + footerHeight).toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    canvas.drawColor(Color.rgb(247, 244, 235))
    val photoRect = RectF(margin, margin, width - margin, margin + photoHeight)
    // Fits the whole photo inside the clamped box. A 1000x5000 photo at width 2400 (box 2200x2800)
    // gets min(2.2, 0.56) = 0.56, so the 560x2800 image is centered with paper showing at its
    // sides.
    val scaleImage = min(photoRect.width() / source.width, photoRect.height() / source.height)
    val drawWidth = source.width * scaleImage
    val drawHeight = source.height * scaleImage
    val target = RectF(photoRect.centerX() - drawWidth / 2f, photoRect.centerY() - drawHeight / 2f, photoRect.centerX() + drawWidth / 2f, photoRect.centerY() + drawHeight / 2f)
    val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(presetMatrix(preset)) }
    canvas.drawBitmap(source, null, target, paint)
    val footerTop = margin + photoHeight
    val qrSize = (450 * scale).toInt()
    val qr = FilterQr.matrix(FilterQr.encode(filterName, preset), qrSize)
    val qrLeft = width - margin - qr.width
    val qrTop = footerTop + 65 * scale
    val darkPaint = Paint().apply { color = Color.BLACK; isAntiAlias = false }
    canvas.drawRect(qrLeft, qrTop, qrLeft + qr.width, qrTop + qr.height, Paint().apply { color = Color.WHITE })
    // Each set module becomes one 1x1 rect with anti-aliasing off, so edges stay sharp against the
    // white rect drawn behind.
    for (y in 0 until qr.height) for (x in 0 until qr.width) if (qr.get(x, y)) canvas.drawRect(qrLeft + x, qrTop + y, qrLeft + x + 1f, qrTop + y + 1f, darkPaint)
    // Text stops 70 scaled pixels left of the code; at width 2400 with a 450-wide code, this is
    // 1850 - 100 - 70 = 1680.
    val textWidth = qrLeft - margin - 70 * scale
    // These Int colors shadow the package-level Compose ink and muted vals.
    val ink = Color.rgb(43, 61, 47)
    val muted = Color.rgb(117, 124, 106)
    // Each y is a baseline offset below footerTop in 2400 units. A blank title or caption falls
    // back to fixed text.
    drawPostcardLine(canvas, textWidth, margin, footerTop, scale, title.ifBlank { "来自旅途的明信片" }, 155f, 76f, ink, true)
    drawPostcardLine(canvas, textWidth, margin, footerTop, scale, caption.ifBlank { "把旅行的色彩带回家。" }, 265f, 44f, muted)
    drawPostcardLine(canvas, textWidth, margin, footerTop, scale, "FILTER / $filterName", 380f, 32f, muted)
    drawPostcardLine(canvas, textWidth, margin, footerTop, scale, "DorlaVik  ·  ${LocalDate.now()}", 540f, 38f, ink, true)
    val qrCaption = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = muted; textSize = 29 * scale; textAlign = Paint.Align.CENTER }
    canvas.drawText("导入同款滤镜 · 完全离线", qrLeft + qr.width / 2, footerTop + 570 * scale, qrCaption)
    return output
}

/** Renders the card from the full-size photo at source; the decoded photo is recycled after. */
fun renderPostcard(source: String, preset: FilterPreset, filterName: String, title: String, caption: String, activity: MainActivity): Bitmap {
    val photo = loadPhoto(activity, Uri.parse(source), false)
    try {
        // finally recycles the decoded photo even when rendering throws; the returned card is a
        // separate bitmap.
        return renderPostcard(photo, preset, filterName, title, caption)
    } finally { photo.recycle() }
}

private fun drawPostcardLine(
    canvas: Canvas,
    textWidth: Float,
    margin: Float,
    footerTop: Float,
    scale: Float,
    text: String,
    y: Float,
    size: Float,
    color: Int,
    bold: Boolean = false
) {
    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = size * scale
        this.color = color
        typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
    }
    // drawText never breaks lines, so line breaks become spaces before the width is measured.
    val safe = text.replace('\n', ' ').replace('\r', ' ')
    val ellipsized = TextUtils.ellipsize(safe, paint, textWidth, TextUtils.TruncateAt.END).toString()
    canvas.drawText(ellipsized, margin, footerTop + y * scale, paint)
}

fun readPostcardQr(bitmap: Bitmap): NamedFilter {
    // Whole image first, then each quadrant.
    val regions = listOf(Rect(0, 0, bitmap.width, bitmap.height)) + listOf(
        Rect(0, 0, bitmap.width / 2, bitmap.height / 2),
        Rect(bitmap.width / 2, 0, bitmap.width, bitmap.height / 2),
        Rect(0, bitmap.height / 2, bitmap.width / 2, bitmap.height),
        Rect(bitmap.width / 2, bitmap.height / 2, bitmap.width, bitmap.height)
    )
    // Only NotFoundException moves on to the next region; any other exception propagates. With odd
    // sizes, the right and bottom quadrants get the extra column or row.
    for (region in regions) {
        val pixels = IntArray(region.width() * region.height())
        bitmap.getPixels(pixels, 0, region.width(), region.left, region.top, region.width(), region.height())
        try { return FilterQr.readPixels(region.width(), region.height(), pixels) } catch (_: NotFoundException) {}
    }
    error("未识别到 DorlaVik 滤镜二维码，请选择原始明信片或清晰的二维码图片")
}
