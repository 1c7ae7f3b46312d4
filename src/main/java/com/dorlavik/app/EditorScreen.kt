/*
 * Draws the editing studio for one photo and turns every control into a callback. It keeps no
 * state of its own: the sliders, the chip highlight and the compare tint all follow the preset,
 * name and original values that the caller passes back in. A slider move builds a copy of the
 * preset with one field changed and hands it to onPresetChanged, and a chip tap hands its title
 * and preset to onApplyPreset. The top-level use helper copies a preset into the four float states
 * from which the caller rebuilds its preset on every composition.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Sets the four slider states from a preset. */
internal fun use(brightness: MutableFloatState, saturation: MutableFloatState, contrast: MutableFloatState, warmth: MutableFloatState, preset: FilterPreset) {
    // Writing all four states is what applies a preset, because the caller rebuilds its preset
    // from them. The values are copied as they are and are not clamped to the slider ranges.
    brightness.floatValue = preset.brightness
    saturation.floatValue = preset.saturation
    contrast.floatValue = preset.contrast
    warmth.floatValue = preset.warmth
}

/**
 * The dark studio: the photo drawn through the preset (unfiltered while original is on), sliders
 * in the ranges that FilterPreset.parse accepts, and the filters to apply by name.
 */
@Composable
fun EditorScreen(
    bitmap: Bitmap?,
    preset: FilterPreset,
    name: String,
    library: Map<String, String>,
    original: Boolean,
    onToggleOriginal: () -> Unit,
    onBack: () -> Unit,
    onExportMenu: () -> Unit,
    onApplyPreset: (String, FilterPreset) -> Unit,
    onPresetChanged: (FilterPreset) -> Unit,
    onSave: () -> Unit,
    onChoosePhoto: () -> Unit,
    onOpenImport: () -> Unit,
) {
    // 原图 first, then the looks, then the library's filters; one that fails to parse is skipped.
    val filters = remember(library) {
        // The list is recomputed only when the library map changes. toSortedMap orders saved
        // filters by key, so the chip row keeps a stable order. runCatching turns a parse failure
        // into null, which mapNotNull drops, so one malformed entry hides only itself.
        listOf("原图" to FilterPreset()) + travelLooks.map { it.name to it.preset } +
            library.toSortedMap().mapNotNull { (key, json) -> runCatching { key to FilterPreset.parse(json) }.getOrNull() }
    }
    Surface(Modifier.fillMaxSize().testTag("editor-screen"), color = studio, contentColor = StudioText) {
        Column(Modifier.systemBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                LabelIconButton(Glyph.BACK, "返回首页", onBack)
                // The editor-name tag lets tests read the current filter name, and the ellipsis
                // keeps a long name to one line so the buttons keep their place.
                Text(name, Modifier.weight(1f).testTag("editor-name"), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The terracotta tint marks compare mode as on; the flag itself lives with the
                // caller and flips through onToggleOriginal.
                LabelIconButton(Glyph.COMPARE, "对比原图", onToggleOriginal, color = if (original) terracotta else StudioText)
                LabelIconButton(Glyph.BOOKMARK, "保存滤镜", onSave)
                LabelIconButton(Glyph.QR, "导入滤镜", onOpenImport)
                LabelIconButton(Glyph.PHOTO, "选择照片", onChoosePhoto)
                LabelIconButton(Glyph.DOWNLOAD, "导出", onExportMenu)
            }
            Box(Modifier.fillMaxWidth().weight(1f).padding(16.dp), contentAlignment = Alignment.Center) {
                // With no bitmap yet the box stays empty but still takes the weighted space, so
                // the panel below does not move when the photo arrives.
                if (bitmap != null) Image(
                    bitmap.asImageBitmap(),
                    "编辑中的照片",
                    Modifier.fillMaxSize().testTag("editor-preview"),
                    contentScale = ContentScale.Fit,
                    colorFilter = if (original) null else ColorFilter.colorMatrix(ColorMatrix(presetMatrix(preset).array)),
                )
            }
            Column(Modifier.background(StudioPanel).padding(horizontal = 20.dp, vertical = 12.dp)) {
                // Each change copies the current preset with one field replaced; for example,
                // brightness 40 from the default gives FilterPreset(brightness = 40f). The thumb
                // only moves once the caller passes the updated preset back.
                ToneSlider(Glyph.SUN, "亮度", preset.brightness, -100f..100f) { onPresetChanged(preset.copy(brightness = it)) }
                ToneSlider(Glyph.DROP, "饱和度", preset.saturation, 0f..2f) { onPresetChanged(preset.copy(saturation = it)) }
                ToneSlider(Glyph.CONTRAST, "对比度", preset.contrast, 0.5f..1.5f) { onPresetChanged(preset.copy(contrast = it)) }
                ToneSlider(Glyph.WARMTH, "色温", preset.warmth, -50f..50f) { onPresetChanged(preset.copy(warmth = it)) }
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    filters.forEach { (title, filter) ->
                        Text(
                            title,
                            Modifier
                                .clip(RoundedCornerShape(50))
                                .background(if (title == name) terracotta else studio)
                                .clickable { onApplyPreset(title, filter) }
                                .testTag("filter-$title")
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One labelled row: the icon carries the label, and the slider-<label> tag is how tests read the
 * current value from the slider's progress semantics.
 */
@Composable
private fun ToneSlider(glyph: Glyph, label: String, value: Float, range: ClosedFloatingPointRange<Float>, onValue: (Float) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ToneIcon(glyph, Modifier.size(20.dp), label = label)
        Slider(value, onValue, Modifier.weight(1f).padding(start = 12.dp).testTag("slider-$label"), valueRange = range)
    }
}
