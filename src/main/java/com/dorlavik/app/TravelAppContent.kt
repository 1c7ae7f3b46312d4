package com.dorlavik.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one of three screens from screen.value and writes every user action back into the state
 * holders passed in, so the caller owns all state and this class keeps none of its own.
 */
internal class TravelAppContent(
    private val preset: FilterPreset,
    private val screen: MutableState<String>,
    private val b: MutableFloatState,
    private val s: MutableFloatState,
    private val c: MutableFloatState,
    private val w: MutableFloatState,
    private val name: MutableState<String>,
    private val saveDraft: MutableState<String>,
    private val savePayload: MutableState<String>,
    private val renameKey: MutableState<String?>,
    private val choose: ManagedActivityResultLauncher<Array<String>, Uri>,
    private val photo: MutableState<Bitmap?>,
    private val library: MutableState<Map<String, String>>,
    private val original: MutableState<Boolean>,
    private val exportMenu: MutableState<Boolean>,
    private val saveOpen: MutableState<Boolean>,
    private val importOpen: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val photoUri: MutableState<String>,
    private val exportRecipe: MutableState<String>,
    private val exportFilter: ManagedActivityResultLauncher<String, Uri>,
    private val coast: State<Bitmap>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val deleteKey: MutableState<String>,
    private val lake: State<Bitmap>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
                // The outer padding is applied once for every screen; the library and home screens
                // also add status-bar padding, while the editor does not.
                Box(Modifier.fillMaxSize().padding(padding)) {
                    // Only "editor" and "library" are matched, so "home" from onBack and any other
                    // unknown value all show the home screen.
                    when (screen.value) {
                        "editor" -> EditorScreen(
                            bitmap = photo.value,
                            preset = preset,
                            name = name.value,
                            library = library.value,
                            original = original.value,
                            onToggleOriginal = { original.value = !original.value },
                            onBack = { screen.value = "home" },
                            onExportMenu = { exportMenu.value = true },
                            onApplyPreset = { title, p ->
                                use(b, s, c, w, p)
                                name.value = title
                                original.value = false
                            },
                            onPresetChanged = { p ->
                                use(b, s, c, w, p)
                                original.value = false
                            },
                            onSave = {
                            saveDraft.value = if (name.value == "原图") "我的旅行滤镜" else name.value
                            savePayload.value = preset.json(name.value)
                            renameKey.value = null
                            saveOpen.value = true
                            },
                            onChoosePhoto = { choose.launch(arrayOf("image/*")) },
                            onOpenImport = { importOpen.value = true },
                        )
                        "library" -> Box(Modifier.statusBarsPadding()) {
                            // onSaveFilter reads the entry with getValue, so the title must
                            // already be a key in library or it throws. It also sets renameKey to
                            // that title, where the editor's save sets it to null. A JSON string
                            // that fails to parse is caught by runCatching, shows a message and
                            // leaves the sliders, name and screen unchanged.
                            LibraryScreen(
                                library = library.value,
                                bitmap = coast.value,
                                onImport = { importOpen.value = true },
                                onChoosePhoto = { choose.launch(arrayOf("image/*")) },
                                onImportFilter = { title, json ->
                                    val result = runCatching { FilterPreset.parse(json) }
                                    result.onSuccess {
                                        // The sliders are filled from the parsed preset before the
                                        // screen changes, so the editor opens with the imported
                                        // values. Clearing original makes the preview show the
                                        // filtered image rather than the unfiltered one.
                                        use(b, s, c, w, it)
                                        name.value = title
                                        original.value = false
                                        // Without a photo, an example image is loaded to show the filter.
                                        if (photo.value == null) loadExample(scope, busy, activity, b, s, c, w, name, photoUri, screen, message) else screen.value = "editor"
                                    }
                                    result.onFailure { message.value = "这份滤镜无法读取" }
                                },
                                onSaveFilter = { title ->
                                    saveDraft.value = title
                                    savePayload.value = library.value.getValue(title)
                                    renameKey.value = title
                                    saveOpen.value = true
                                },
                                onExportFilter = { json ->
                                    exportRecipe.value = json
                                    exportFilter.launch("DorlaVik.tfilter.json")
                                },
                                onShare = { json -> shareRecipe(activity, scope, busy, message, json) },
                                onDelete = { key -> deleteKey.value = key },
                            )
                        }
                        else -> Box(Modifier.statusBarsPadding()) {
                            // Home receives only the number of saved filters, not the map. Its
                            // example loader also passes a look, which the library's import path
                            // does not.
                            HomeScreen(
                                coast = coast.value,
                                lake = lake.value,
                                photo = photo.value,
                                size = library.value.size,
                                onChoosePhoto = { choose.launch(arrayOf("image/*")) },
                                onLoadExample = { look -> loadExample(scope, busy, activity, b, s, c, w, name, photoUri, screen, message, look) },
                                onOpenLibrary = { screen.value = "library" },
                                onOpenImport = { importOpen.value = true },
                                onOpenEditor = { screen.value = "editor" },
                            )
                        }
                    }
                }
    }
}
