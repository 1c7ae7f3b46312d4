/*
 * Shows modal bottom sheets for importing filters, exporting a photo or filter, and naming a saved
 * filter, plus the tappable row the import sheet uses for its choices. Each sheet wraps itself in
 * DorlaVikTheme, remembers a fully expanded sheet state and colours the sheet with paper and ink.
 * The sheets keep no state: dismissal, text edits and choices go back through the lambdas, so the
 * caller decides when a sheet stops showing.
 */
package com.dorlavik.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Offers two import routes as SheetAction rows; tapping a row only calls onFile or onQr, so
 * closing the sheet is left to the caller.
 */
@Composable
fun ImportSheet(onDismiss: () -> Unit, onFile: () -> Unit, onQr: () -> Unit) {
    DorlaVikTheme {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // half-way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = paper, contentColor = ink) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 30.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text("Import photo filter", style = MaterialTheme.typography.titleLarge)
                Text("Add a .dorlavik file or paste a DorlaVik QR.", color = muted, style = MaterialTheme.typography.bodySmall)
            }
            SheetAction(Glyph.TUNE, "Import .dorlavik file", "Picks up to three files at a time", onFile)
            SheetAction(Glyph.QR, "Import filter from QR", "Paste one QR payload", onQr)
        }
    }
    }
}

@Composable
fun ExportSheet(
    photo: android.graphics.Bitmap?,
    preset: FilterPreset,
    onDismiss: () -> Unit,
    onPhoto: () -> Unit,
    onPostcard: () -> Unit,
    onFilter: () -> Unit
) {
    DorlaVikTheme {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = paper, contentColor = ink) {
        // ExportSheetContent builds the body from the photo, which may be null, the preset and the
        // three export callbacks.
        with(ExportSheetContent(photo, preset, onPhoto, onPostcard, onFilter)) { invoke() }
    }
    }
}

/**
 * The text is hoisted: value is shown as given and each edit goes to onValue, so the caller must
 * pass the new text back in.
 */
@Composable
fun SaveFilterSheet(
    value: String,
    rename: Boolean,
    onValue: (String) -> Unit,
    onDismiss: () -> Unit,
    onSave: () -> Unit
) {
    DorlaVikTheme {
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state, containerColor = paper, contentColor = ink) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(if (rename) "Rename mode" else "Save mode", style = MaterialTheme.typography.titleLarge)
            ToneField("Name", value, onValue, Modifier.testTag("modeNameInput"))
            // The button stays disabled while the name is blank, so "" and "   " both block
            // saving; rename only swaps the title and label.
            ToneButton(if (rename) "Save name" else "Save mode", onSave,
                enabled = value.isNotBlank(), primary = true,
                modifier = Modifier.fillMaxWidth().testTag("confirmModeNameButton"))
        }
    }
    }
}

/**
 * Clipping before background rounds the tinted fill, and clickable before padding makes the whole
 * padded card the touch target.
 */
@Composable
internal fun SheetAction(
    icon: Glyph,
    title: String,
    note: String,
    action: () -> Unit,
    tag: String = ""
) = Row(
    Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(15.dp))
        .background(Color(0xFFE9ECDF))
        .clickable(onClick = action)
        .testTag(tag)
        .padding(17.dp),
    horizontalArrangement = Arrangement.spacedBy(14.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    Box(Modifier.size(42.dp).background(paper, RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
        ToneIcon(icon, color = ink)
    }
    // weight(1f) gives the text column the leftover width, pushing the arrow to the row's end.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(note, color = muted, style = MaterialTheme.typography.bodySmall)
    }
    ToneIcon(Glyph.ARROW, Modifier.size(18.dp), color = muted)
}
