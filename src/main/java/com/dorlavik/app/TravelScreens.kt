/*
 * Draws the app's home screen, filter library screen and bottom navigation bar with Jetpack
 * Compose. Callers pass every input in: bitmaps, a saved-filter count or map, and callback
 * lambdas. User taps are reported back only through those lambdas. The only state held here is
 * each library entry's menu-open flag and its remembered parsed preset. Both screens are
 * LazyColumns assembled from small private composables in a fixed order, with some items shown
 * only under conditions: a draft to continue, or an empty or non-empty library.
 */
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
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * Screen height decides the spacing, for example 700dp gives compactHero true and 18dp between
 * items, while 800dp gives 22dp. The same flag goes to homeHeader, and the hero card gets the
 * coast bitmap.
 */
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
    // With no draft the list has eight items, and with a draft it has nine. The continue row
    // always sits between the choose-photo tile and the library/import row.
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
        // The row is added only when draft is non-null, which is what lets homeContinue take a
        // non-null Bitmap.
        if (draft != null) item { homeContinue(onContinue, draft) }
        item { homeLibraryImport(filterCount, onLibrary, onImport) }
        item { homeHint() }
        item { homeDemo(lake, onDemo, coast) }
        item { homeBottom() }
    }
}

/**
 * The caller's modifier comes first so weight, width and test tag apply to the outer tile. clip
 * comes before background and clickable so both the fill and the ripple follow the rounded
 * corners. Padding comes last so the padded margin is also tappable.
 */
@Composable
private fun HomeAction(
    title: String,
    note: String,
    glyph: Glyph,
    action: () -> Unit,
    modifier: Modifier,
) {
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
        // The note is held to one line and cut off with an ellipsis, so a long note, such as a
        // large saved count, cannot grow the tile.
        Text(note, style = MaterialTheme.typography.bodySmall, color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The whole card, image and captions, is one click target. The 142dp box keeps its plain
 * background when photo is null, so cards keep their layout before bitmaps load.
 */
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
        // Exactly one of the empty hint and the footer appears, because they test opposite
        // conditions on the same map.
        if (library.isEmpty()) {
            item { libraryEmptyHint(onChoose, onImport) }
        }
        // toSortedMap orders names by String comparison, so "Zed" sorts before "apple". Map keys
        // are unique, which satisfies LazyColumn's need for distinct item keys and keeps each
        // entry's remembered state attached to its name when the order shifts.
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
    // background comes before navigationBarsPadding, so the paper colour extends under the system
    // navigation bar. The border and the 8dp padding apply only to the area above that inset.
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
        // The library flag picks the highlighted tab. false tints Home terracotta and Library
        // muted, and true does the reverse. The two text buttons split the width left over beside
        // the fixed 46dp centre button.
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

@Composable
private fun homeTop() = ToneBrand()

@Composable
private fun homeSubtitle() {
    Text("把旅途的颜色调进照片，再寄成一张明信片。", style = MaterialTheme.typography.bodyLarge, color = muted)
}

@Composable
private fun homeChoose(onChoose: () -> Unit) =
    HomeAction("选择照片", "从相册挑一张旅行照片开始调色", Glyph.PHOTO, onChoose, Modifier.fillMaxWidth().testTag("home-choose"))

/**
 * The whole row opens the draft. The thumbnail is cropped to a 56dp rounded square.
 */
@Composable
private fun homeContinue(onContinue: () -> Unit, draft: Bitmap) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFECEEE4))
            .clickable(onClick = onContinue)
            .testTag("home-continue")
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(draft.asImageBitmap(), "继续编辑的照片", Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
        Text("继续编辑", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        ToneIcon(Glyph.ARROW, Modifier.size(18.dp), muted)
    }
}

/**
 * weight(1f) on both tiles gives them equal halves of the row whatever their text length.
 */
@Composable
private fun homeLibraryImport(filterCount: Int, onLibrary: () -> Unit, onImport: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        HomeAction("滤镜库", "已保存 $filterCount 个滤镜", Glyph.GRID, onLibrary, Modifier.weight(1f).testTag("home-library"))
        HomeAction("导入滤镜", "文件或明信片二维码", Glyph.QR, onImport, Modifier.weight(1f).testTag("home-import"))
    }
}

@Composable
private fun homeHint() = Eyebrow("TRAVEL LOOKS  /  旅行灵感")

@Composable
private fun homeDemo(lake: Bitmap?, onDemo: (TravelLook) -> Unit, coast: Bitmap?) {
    // The hero card already shows the first look; the photo follows loadExample's choice.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // drop(1) skips the look already in the hero, and chunked(2) pairs the rest. For example,
        // five looks leave four, which makes two full rows, while four looks leave three, which
        // makes rows of two and one.
        travelLooks.drop(1).chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The one look whose name matches this literal gets the lake photo, and every
                // other look gets the coast photo.
                row.forEach { look ->
                    InspirationCard(look.name, look.note, if (look.name == "清透山野") lake else coast, look, { onDemo(look) }, Modifier.weight(1f).testTag("look-${look.name}"))
                }
                // An empty weighted Box fills the missing half of the row, so a lone last card
                // stays half width instead of stretching across.
                if (row.size == 1) Box(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun homeBottom() {
    Text("照片与滤镜只留在这台设备上。", style = MaterialTheme.typography.bodySmall, color = muted)
}

@Composable
private fun libraryHeader(onImport: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("滤镜库", Modifier.weight(1f), style = MaterialTheme.typography.headlineMedium)
        LabelIconButton(Glyph.ADD, "导入滤镜", onImport)
    }
}

@Composable
private fun libraryIntro() {
    Text("收好每一份旅途的颜色，随时套用到新的照片上。", style = MaterialTheme.typography.bodyMedium, color = muted)
}

@Composable
private fun libraryEmptyHint(onChoose: () -> Unit, onImport: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("还没有保存的滤镜。调好一张照片后点保存，或导入朋友寄来的滤镜。", style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ToneButton("选择照片", onChoose, primary = true)
            ToneButton("导入滤镜", onImport)
        }
    }
}

/**
 * runCatching turns any exception from parse into a null preset. remember(json) re-parses only
 * when that entry's JSON text changes. The menu flag lives per entry, keyed through the LazyColumn
 * item key.
 */
@Composable
private fun libraryEntry(
    key: String,
    json: String,
    sample: Bitmap?,
    library: Map<String, String>,
    onApply: (String, String) -> Unit,
    onRename: (String) -> Unit,
    onExport: (String) -> Unit,
    onShare: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // A filter that can't be parsed shows the sample unfiltered; its menu then keeps only
    // export, share and delete.
    val preset = remember(json) { runCatching { FilterPreset.parse(json) }.getOrNull() }
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().testTag("library-entry-$key"),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a sample, only the 64dp tinted placeholder box shows. With a sample and a null
        // preset, colorFilter is null, so the image is drawn untouched.
        Box(Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFDCE1D1))) {
            if (sample != null) Image(
                sample.asImageBitmap(),
                null,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                colorFilter = preset?.let { ColorFilter.colorMatrix(ColorMatrix(presetMatrix(it).array)) },
            )
        }
        // The filter name is the row's only text and takes all width left between thumbnail and
        // menu button, truncating to one line.
        Text(key, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Box {
            LabelIconButton(Glyph.MORE, "更多", { menu.value = true }, Modifier.testTag("library-more-$key"))
            // The button opens the menu by setting the flag, and dismissing it clears the flag.
            DropdownMenu(menu.value, { menu.value = false }) {
                // LibraryMenuContent returns a function that is invoked with the DropdownMenu's
                // scope as receiver. The MutableState itself is passed, so that content works on
                // the same open flag.
                LibraryMenuContent(onApply, key, json, preset, onRename, onExport, onShare, onDelete, menu)(this)
            }
        }
    }
}

@Composable
private fun libraryFooter() {
    Text("滤镜只保存在这台设备上，导出或分享即可带走。", style = MaterialTheme.typography.bodySmall, color = muted)
}

/**
 * The label's colour comes from the enclosing TextButton's contentColor, which TravelBottomBar
 * sets from its library flag.
 */
@Composable
private fun homeLabel() = Text("首页")

/**
 * This icon is the centre button's whole content, and its colour comes from the button's white
 * contentColor.
 */
@Composable
private fun importIcon() = ToneIcon(Glyph.ADD, label = "选择照片")

@Composable
private fun libraryLabel() = Text("滤镜库")
