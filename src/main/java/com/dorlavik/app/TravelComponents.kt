/*
 * Supplies small Compose building blocks for the app's screens: a vector icon drawer, a brand
 * mark, a caption label, an icon button, a spacer, a text field and a button. ToneIcon draws each
 * Glyph on a 24-unit grid scaled to the canvas, through three private DrawScope helpers for lines,
 * polylines and rounded squares. LabelIconButton wraps ToneIcon in an IconButton and always passes
 * a label, so the icon gets an accessibility description. The other composables wrap Material 3
 * components with fixed shapes and sizes, and none of them keeps state, so callers supply every
 * value and callback.
 */
package com.dorlavik.app

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws one glyph as a 24dp icon, taking its colour from the surrounding content colour unless one
 * is given. A null label adds no content description, so the icon is left without a spoken name.
 */
@Composable
fun ToneIcon(
    glyph: Glyph,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
    label: String? = null
) {
    Canvas(
        modifier
            .size(24.dp)
            .then(if (label != null) Modifier.semantics { contentDescription = label } else Modifier)
    ) {
        // Stroke width is in grid units, so it scales with the icon: at 24dp and density 2 the
        // canvas is 48px, the scale is 2 and 1.6 units become 3.2px.
        val stroke = Stroke(width = 1.6f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Glyphs are drawn in a 24x24 coordinate space scaled to the canvas size
        withTransform({ scale(size.width / 24f, size.height / 24f, Offset.Zero) }) {
            // Shapes with no style argument, such as the MORE dots and the CONTRAST half disc, are
            // filled rather than stroked.
            when (glyph) {
                Glyph.TUNE -> {
                    drawToneLine(color, 4f, 7f, 20f, 7f)
                    drawToneLine(color, 4f, 17f, 20f, 17f)
                    drawCircle(color, 3f, Offset(9f, 7f), style = stroke)
                    drawCircle(color, 3f, Offset(16f, 17f), style = stroke)
                }
                Glyph.QR -> {
                    drawToneSquare(color, stroke, 3f, 3f, 6f)
                    drawToneSquare(color, stroke, 15f, 3f, 6f)
                    drawToneSquare(color, stroke, 3f, 15f, 6f)
                    // A polyline with a hook, plus the short line below it, fills the fourth
                    // corner that the three squares leave open.
                    drawTonePath(color, stroke, Offset(15f, 15f), Offset(19f, 15f), Offset(19f, 19f), Offset(21f, 19f))
                    drawToneLine(color, 15f, 19f, 15f, 21f)
                }
                Glyph.SHARE -> {
                    listOf(Offset(5f, 12f), Offset(18f, 5f), Offset(18f, 19f)).forEach {
                        drawCircle(color, 2.4f, it, style = stroke)
                    }
                    drawToneLine(color, 7.5f, 10.7f, 15.5f, 6.3f)
                    drawToneLine(color, 7.5f, 13.3f, 15.5f, 17.7f)
                }
                Glyph.DOWNLOAD -> {
                    drawTonePath(color, stroke, Offset(8f, 10f), Offset(12f, 14f), Offset(16f, 10f))
                    drawToneLine(color, 12f, 3f, 12f, 14f)
                    drawTonePath(color, stroke, Offset(4f, 15f), Offset(4f, 20f), Offset(20f, 20f), Offset(20f, 15f))
                }
                Glyph.ADD -> {
                    drawToneLine(color, 12f, 5f, 12f, 19f)
                    drawToneLine(color, 5f, 12f, 19f, 12f)
                }
                Glyph.MORE -> listOf(5f, 12f, 19f).forEach {
                    drawCircle(color, 1.4f, Offset(it, 12f))
                }
                Glyph.CLOSE -> {
                    drawToneLine(color, 6f, 6f, 18f, 18f)
                    drawToneLine(color, 18f, 6f, 6f, 18f)
                }
                Glyph.BACK -> drawTonePath(color, stroke, Offset(14f, 5f), Offset(7f, 12f), Offset(14f, 19f))
                Glyph.CHECK -> drawTonePath(color, stroke, Offset(4f, 12f), Offset(9f, 17f), Offset(20f, 6f))
                Glyph.GRID -> listOf(4f, 14f).forEach { x ->
                    listOf(4f, 14f).forEach { y -> drawToneSquare(color, stroke, x, y, 6f) }
                }
                Glyph.SUN -> {
                    drawCircle(color, 4f, Offset(12f, 12f), style = stroke)
                    // Eight rays at 45-degree steps run from radius 7 to radius 10 around the
                    // centre; for i = 0 the ray goes from (19, 12) to (22, 12), and for i = 2 it
                    // goes from (12, 19) to (12, 22), since y grows downward.
                    repeat(8) { i ->
                        val a = i * Math.PI / 4
                        drawToneLine(color, (12 + 7 * cos(a)).toFloat(), (12 + 7 * sin(a)).toFloat(), (12 + 10 * cos(a)).toFloat(), (12 + 10 * sin(a)).toFloat())
                    }
                }
                // The circle of radius 8 spans 4 to 20, which matches the arc's bounds, so the
                // filled half disc fits inside the outline. The arc starts at the top (-90) and
                // sweeps 180 degrees clockwise, filling the right half.
                Glyph.CONTRAST, Glyph.COMPARE -> {
                    drawCircle(color, 8f, Offset(12f, 12f), style = stroke)
                    drawArc(color, -90f, 180f, true, topLeft = Offset(4f, 4f), size = Size(16f, 16f))
                    drawToneLine(color, 12f, 4f, 12f, 20f)
                }
                Glyph.DROP -> {
                    // Three cubics run from the tip at (12, 3) down the left side to (5, 15),
                    // round the bottom to (19, 15), and back up to the tip.
                    val path = Path().apply {
                        moveTo(12f, 3f)
                        cubicTo(8f, 8f, 5f, 12f, 5f, 15f)
                        cubicTo(5f, 23f, 19f, 23f, 19f, 15f)
                        cubicTo(19f, 12f, 16f, 8f, 12f, 3f)
                        close()
                    }
                    drawPath(path, color, style = stroke)
                }
                Glyph.WARMTH -> {
                    drawRoundRect(color, topLeft = Offset(9f, 3f), size = Size(6f, 13f), cornerRadius = CornerRadius(3f), style = stroke)
                    drawCircle(color, 4f, Offset(12f, 17f), style = stroke)
                    drawToneLine(color, 12f, 9f, 12f, 18f)
                }
                Glyph.RESET -> {
                    // Sweeping 290 degrees from -45 leaves a 70-degree gap near the top, and the
                    // corner drawn at the upper left sits next to that opening.
                    drawArc(color, -45f, 290f, false, topLeft = Offset(5f, 5f), size = Size(14f, 14f), style = stroke)
                    drawTonePath(color, stroke, Offset(3f, 5f), Offset(3f, 11f), Offset(9f, 11f))
                }
                Glyph.BOOKMARK -> drawTonePath(color, stroke, Offset(6f, 3f), Offset(18f, 3f), Offset(18f, 21f), Offset(12f, 17f), Offset(6f, 21f), close = true)
                Glyph.PHOTO -> {
                    drawRoundRect(color, topLeft = Offset(3f, 4f), size = Size(18f, 16f), cornerRadius = CornerRadius(2f), style = stroke)
                    drawCircle(color, 2f, Offset(16f, 9f), style = stroke)
                    drawTonePath(color, stroke, Offset(3f, 18f), Offset(9f, 11f), Offset(15f, 18f), Offset(18f, 14f), Offset(21f, 18f))
                }
                Glyph.ARROW -> {
                    drawToneLine(color, 5f, 19f, 19f, 5f)
                    drawTonePath(color, stroke, Offset(7f, 5f), Offset(19f, 5f), Offset(19f, 17f))
                }
            }
        }
    }
}

/**
 * Uses the same 1.6 width and round cap as the shared Stroke, so lines match the outlines. It
 * takes no Stroke, though, so a change to the stroke width must be repeated here.
 */
private fun DrawScope.drawToneLine(color: Color, x1: Float, y1: Float, x2: Float, y2: Float) {
    drawLine(color, Offset(x1, y1), Offset(x2, y2), strokeWidth = 1.6f, cap = StrokeCap.Round)
}

/**
 * Joins up to five points in order: the first moves the pen, and each later one adds a straight
 * segment. listOfNotNull drops the missing optional points, so passing only a and b gives one
 * segment. BOOKMARK uses all five points and close = true, which adds a segment back to the start.
 */
private fun DrawScope.drawTonePath(
    color: Color,
    stroke: Stroke,
    a: Offset,
    b: Offset,
    c: Offset? = null,
    d: Offset? = null,
    e: Offset? = null,
    close: Boolean = false
) {
    val path = Path().apply {
        listOfNotNull(a, b, c, d, e).forEachIndexed { index, point ->
            if (index == 0) moveTo(point.x, point.y) else lineTo(point.x, point.y)
        }
        if (close) close()
    }
    drawPath(path, color, style = stroke)
}

/**
 * The size parameter hides DrawScope.size inside this function, so Size(size, size) is the
 * square's side in grid units and not the canvas size.
 */
private fun DrawScope.drawToneSquare(color: Color, stroke: Stroke, x: Float, y: Float, size: Float) {
    drawRoundRect(color, topLeft = Offset(x, y), size = Size(size, size), cornerRadius = CornerRadius(1.3f), style = stroke)
}

/**
 * Draws the brand mark: a 30dp rounded tile holding a serif letter, then the serif name with
 * slightly tightened letter spacing.
 */
@Composable
fun ToneBrand() {
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(30.dp).background(ink, RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text("T", color = paper, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
        Text(
            "DorlaVik",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            letterSpacing = (-0.6).sp
        )
    }
}

/**
 * A small caption in the theme's labelSmall style, coloured with muted unless the caller passes
 * another colour.
 */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier, color: Color = muted) {
    Text(text, modifier, color = color, style = MaterialTheme.typography.labelSmall)
}

/**
 * The label becomes the icon's content description, so it is what accessibility services announce
 * for the button.
 */
@Composable
fun LabelIconButton(
    glyph: Glyph,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current
) {
    IconButton(onClick = onClick, modifier = modifier) {
        ToneIcon(glyph, color = color, label = label)
    }
}

/**
 * Takes a plain Int and reads it as dp, so HSpace(8) gives an 8dp horizontal gap.
 */
@Composable
fun HSpace(width: Int) {
    Spacer(Modifier.width(width.dp))
}

/**
 * The field is single-line with a 12dp corner. fillMaxWidth is added after the caller's modifier,
 * so the field always takes the full width it is given.
 */
@Composable
fun ToneField(label: String, value: String, onValue: (String) -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(value, onValue, modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true, shape = RoundedCornerShape(12.dp))
}

/**
 * The arguments after onClick are passed by position, in the order modifier then enabled. Both
 * branches use the same 14dp corner, so only the filled or outlined style differs.
 */
@Composable
fun ToneButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    primary: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Primary is the filled terracotta button; the other is outlined.
    if (primary) Button(onClick, modifier, enabled, shape = RoundedCornerShape(14.dp)) { Text(text) }
    else OutlinedButton(onClick, modifier, enabled, shape = RoundedCornerShape(14.dp)) { Text(text) }
}
