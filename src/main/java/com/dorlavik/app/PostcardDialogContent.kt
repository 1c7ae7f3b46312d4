/*
 * Builds the full-screen postcard dialog in Compose: a header row, a preview area, a scrollable
 * form and an action row, stacked top to bottom. The caller owns every piece of state. `preview`
 * and `error` are only read here, and title and caption are hoisted, so edits reach the screen
 * only after the caller feeds the new value back. The preview area and both action buttons follow
 * the same two states: a bitmap is present, or an error is set.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders the dialog from caller state alone and never writes to `preview` or `error`, so loading,
 * failure and retry must all be driven from outside.
 */
@Composable
internal fun PostcardDialogContent(
    onDismiss: () -> Unit,
    preview: MutableState<Bitmap?>,
    error: MutableState<String?>,
    title: String,
    onTitle: (String) -> Unit,
    caption: String,
    onCaption: (String) -> Unit,
    onExport: () -> Unit,
    onShare: () -> Unit,
) {
    // `imePadding` shrinks the column when the keyboard opens, so the text fields below the
    // preview stay reachable.
    Column(modifier = Modifier.fillMaxSize().imePadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(66.dp).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back control only calls `onDismiss`, and closing is left to the caller.
            LabelIconButton(Glyph.BACK, "返回编辑", onDismiss)
            Column(Modifier.weight(1f).padding(start = 4.dp)) {
                Text("旅行明信片", style = MaterialTheme.typography.titleMedium)
                Eyebrow("A POSTCARD FROM YOUR JOURNEY")
            }
            // This counter is fixed text and does not change with any state.
            Text("01 / 01", color = muted, style = MaterialTheme.typography.labelSmall)
        }
        // `weight(1f)` gives the preview all the height left after the header, the capped form and
        // the button row.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .background(Color(0xFFE9E6DA)).padding(19.dp),
            contentAlignment = Alignment.Center,
        ) {
            // If a bitmap and an error are both set, the image and the error text are drawn on top
            // of each other in this Box.
            preview.value?.let {
                Image(it.asImageBitmap(), "带滤镜二维码的明信片预览", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
            // The spinner shows only while both values are null, meaning nothing has arrived yet.
            if (preview.value == null && error.value == null) {
                CircularProgressIndicator(modifier = Modifier.size(26.dp), color = terracotta, strokeWidth = 2.dp)
            }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        // `heightIn(max = 330.dp)` with `verticalScroll` makes the form scroll instead of
        // squeezing the preview when it grows or the keyboard opens.
        Column(
            modifier = Modifier.fillMaxWidth()
                .heightIn(max = 330.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // The field shows `title` as passed in, so if `onTitle` does not update the caller's
            // state, typing appears to do nothing.
            OutlinedTextField(title, onTitle, modifier = Modifier.fillMaxWidth(), label = { Text("标题") }, singleLine = true, shape = RoundedCornerShape(12.dp))
            OutlinedTextField(caption, onCaption, modifier = Modifier.fillMaxWidth(), label = { Text("文字") }, singleLine = true, shape = RoundedCornerShape(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                ToneIcon(Glyph.QR, Modifier.size(22.dp), muted)
                Column {
                    Text("把同款色彩，一起寄出去", style = MaterialTheme.typography.labelMedium)
                    Text("二维码只带滤镜 · 接收方可离线导入", color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // For example, a loaded bitmap with a null error enables both buttons, but setting an
            // error disables them even if an older bitmap is still shown.
            val enabled = preview.value != null && error.value == null
            // Export takes the spare width through `weight(1f)`, while Share stays sized to its
            // content.
            Button(onExport, modifier = Modifier.weight(1f).height(52.dp), enabled = enabled, shape = RoundedCornerShape(14.dp)) {
                ToneIcon(Glyph.DOWNLOAD, Modifier.size(16.dp), Color.White); HSpace(7)
                Text("导出 JPEG 保存", fontWeight = FontWeight.SemiBold)
            }
            OutlinedButton(onShare, modifier = Modifier.height(52.dp), enabled = enabled, shape = RoundedCornerShape(14.dp)) {
                ToneIcon(Glyph.SHARE, Modifier.size(16.dp)); HSpace(7); Text("分享")
            }
        }
    }
}
