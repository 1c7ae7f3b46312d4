/*
 * Builds the body of an export sheet from constructor values alone, holding no state of its own.
 * It shows a heading, an optional photo preview tinted by the preset, and three controls that only
 * forward taps to the callbacks they were given. The composable is an operator extension on
 * ColumnScope, so it can only be called where a column receiver is in scope.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/** Export sheet content — filtered preview, save and postcard actions, filter link. */
internal class ExportSheetContent(private val photo : Bitmap?, private val preset : FilterPreset, private val onPhoto : () -> Unit, private val onPostcard : () -> Unit, private val onFilter : () -> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
                Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Eyebrow("TAKE YOUR COLORS WITH YOU")
            Text("把这份心动带走", style = MaterialTheme.typography.headlineMedium)
            // When photo is null, no preview or placeholder is drawn, so the action rows move up.
            if (photo != null) {
                // The preset's color matrix is applied as a draw-time filter, so the bitmap itself
                // stays unaltered while the preview is cropped to a 125dp strip.
                Image(
                    photo.asImageBitmap(),
                    "导出效果预览",
                    Modifier.fillMaxWidth().height(125.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.colorMatrix(ColorMatrix(presetMatrix(preset).array)),
                )
            }
            SheetAction(Glyph.PHOTO, "保存高清照片", "原尺寸 JPEG · 留下旅途的细节", onPhoto)
            SheetAction(Glyph.QR, "制作旅行明信片", "写下一句话，附上同款滤镜二维码", onPostcard, "open-postcard")
            // The align call uses the inner Column's scope, centering only this button while the
            // rows fill the width.
            TextButton(onFilter, Modifier.align(Alignment.CenterHorizontally)) { Text("套用导出滤镜", color = terracotta) }
        }
    }
}
