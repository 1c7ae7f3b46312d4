package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke

@Composable
fun HomeScreen(
    coast: Bitmap?,
    lake: Bitmap?,
    draft: Bitmap?,
    filterCount: Int,
    onChoose: () -> Unit,
    onDemo: (TravelLook) -> Unit,
    onLibrary: () -> Unit,
    onImport: () -> Unit,
    onContinue: () -> Unit,
) {
    // Short screens get tighter spacing and a compact hero.
    val compactHero = LocalConfiguration.current.screenHeightDp < 740
    // On short screens, below 740dp tall, items are spaced 18dp apart instead of 22dp.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .testTag("home-screen"),
        contentPadding = PaddingValues(start = 24.dp, top = 18.dp, end = 24.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(if (compactHero) 18.dp else 22.dp),
    ) {
        item { homeTop() }
        item { homeSubtitle() }
        item { homeHeader(compactHero, onDemo, coast) }
        item { homeChoose(onChoose) }
        // The continue card appears only when a draft bitmap exists.
        if (draft != null) item { homeContinue(onContinue, draft) }
        item { homeLibraryImport(filterCount, onLibrary, onImport) }
        item { homeHint() }
        item { homeDemo(lake, onDemo, coast) }
        item { homeBottom() }
    }
}

@Composable
private fun HomeAction(
    title: String,
    note: String,
    glyph: Glyph,
    action: () -> Unit,
    modifier: Modifier,
) {
    // Clipping before clickable keeps the ripple inside the rounded shape. Padding after clickable
    // makes the whole card, padding included, the touch target.
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFECEEE4))
            .clickable(onClick = action)
            .padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        ToneIcon(glyph, Modifier.size(24.dp), ink)
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The note is cut to one line with an ellipsis.
        Text(note, style = MaterialTheme.typography.bodySmall, color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun InspirationCard(
    title: String,
    note: String,
    photo: Bitmap?,
    look: TravelLook,
    action: () -> Unit,
    modifier: Modifier,
) {
    Column(
        modifier.clickable(onClick = action),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // The box has a fixed 142dp height, so cards keep the same size and alignment when the
        // photo is null and only the placeholder colour shows.
        Box(
            Modifier
                .fillMaxWidth()
                .height(142.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFDCE1D1)),
            contentAlignment = Alignment.TopStart,
        ) {
            if (photo != null) {
                Image(
                    bitmap = photo.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.colorMatrix(ColorMatrix(presetMatrix(look.preset).array)),
                )
            }
        }
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(note, style = MaterialTheme.typography.bodySmall, color = muted)
    }
}

@Composable
fun LibraryScreen(
    library: Map<String, String>,
    sample: Bitmap?,
    onImport: () -> Unit,
    onChoose: () -> Unit,
    onApply: (String, String) -> Unit,
    onRename: (String) -> Unit,
    onExport: (String) -> Unit,
    onShare: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    LazyColumn(
        Modifier
            .fillMaxSize()
            .testTag("library-screen"),
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item { libraryHeader(onImport) }
        item { libraryIntro() }
        // An empty library shows only the hint; the footer below appears only when there is at
        // least one entry.
        if (library.isEmpty()) {
            item { libraryEmptyHint(onChoose, onImport) }
        }
        // Sorting by key keeps the list order stable whatever the map's own order is. Map keys are
        // unique, so using them as item keys is safe and lets rows keep their state across renames
        // and deletes.
        items(library.toSortedMap().entries.toList(), key = { it.key }) { (key, filter) ->
            libraryEntry(key, filter, sample, library, onApply, onRename, onExport, onShare, onDelete)
        }
        if (library.isNotEmpty()) item { libraryFooter() }
    }
}

@Composable
fun TravelBottomBar(
    library: Boolean,
    onHome: () -> Unit,
    onLibrary: () -> Unit,
    onChoose: () -> Unit,
) {
    // Background comes before the navigation-bar inset so the paper colour also fills behind the
    // system bar. The border and padding apply only to the area above it.
    Row(
        Modifier
            .fillMaxWidth()
            .background(paper)
            .navigationBarsPadding()
            .border(BorderStroke(0.5.dp, line))
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both text buttons take weight 1, so the 46dp centre button stays fixed and the two
        // labels split the remaining width evenly. The active tab is tinted terracotta.
        TextButton(
            onHome,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.textButtonColors(
                contentColor = if (!library) terracotta else muted,
            ),
        ) { homeLabel() }
        FilledIconButton(
            onChoose,
            modifier = Modifier
                .size(46.dp)
                .testTag("nav-import"),
            shape = RoundedCornerShape(15.dp),
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = terracotta,
                contentColor = Color.White,
            ),
        ) { importIcon() }
        TextButton(
            onLibrary,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.textButtonColors(
                contentColor = if (library) terracotta else muted,
            ),
        ) { libraryLabel() }
    }
}
