/*
 * Builds the app's Compose UI from state holders that are created elsewhere and passed in by
 * reference, so every screen and dialog reads and writes the same values. TravelAppContent picks
 * one of three screens from the string in screen and wires their callbacks to change that shared
 * state, launch document pickers or start coroutines. AppContent wraps it in a Scaffold with a
 * bottom bar and snackbar host. It then layers sheets and dialogs whose visibility comes from
 * flags the screens themselves set, such as importOpen, exportMenu, saveOpen, pendingImport,
 * overwrite, deleteKey and busy. Saving passes through the save sheet and, on a name clash, an
 * overwrite dialog before save is called.
 */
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
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import kotlinx.coroutines.launch

/**
 * Holds the shared state objects themselves rather than their values, so a write from any callback
 * here is seen by AppContent's dialogs on the next recomposition. AppContent builds a new instance
 * inside the Scaffold content and invokes it straight away.
 */
internal class TravelAppContent(
    private val preset: FilterPreset,
    private val screen: MutableState<String>,
    private val brightness: MutableFloatState,
    private val saturation: MutableFloatState,
    private val contrast: MutableFloatState,
    private val warmth: MutableFloatState,
    private val name: MutableState<String>,
    private val saveDraft: MutableState<String>,
    private val savePayload: MutableState<String>,
    private val renameKey: MutableState<String?>,
    private val choose: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val photo: MutableState<Bitmap?>,
    private val library: MutableState<Map<String, String>>,
    private val original: MutableState<Boolean>,
    private val exportMenu: MutableState<Boolean>,
    private val saveOpen: MutableState<Boolean>,
    private val importOpen: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val photoUri: MutableState<String?>,
    private val exportRecipe: MutableState<String>,
    private val exportFilter: ManagedActivityResultLauncher<String, Uri?>,
    private val coast: State<Bitmap?>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val deleteKey: MutableState<String?>,
    private val lake: State<Bitmap?>,
) {
    /**
     * Routes on screen.value: only "editor" and "library" match by name, and any other string,
     * "home" included, falls through to the home screen. The Scaffold padding goes on the outer
     * Box. Library and home add status-bar padding on top of that, while the editor does not.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
                Box(Modifier.fillMaxSize().padding(padding)) {
                    // In onSave, a current name equal to the literal "原图" makes the draft title
                    // fall back to "我的旅行滤镜". The payload is serialized from preset at the moment
                    // of tapping, and renameKey = null tells the save sheet that this is a new
                    // entry rather than a rename. Applying or changing a preset copies its values
                    // into the four slider states through use and clears original, so the filtered
                    // image is what gets shown.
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
                                use(brightness, saturation, contrast, warmth, p)
                                name.value = title
                                original.value = false
                            },
                            onPresetChanged = { p ->
                                use(brightness, saturation, contrast, warmth, p)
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
                            // onApply parses the stored JSON inside runCatching, so a malformed
                            // entry shows a message instead of throwing. onRename uses getValue,
                            // which throws for a missing key, so it depends on the title coming
                            // from the library map's own keys. Setting renameKey to that title
                            // lets the save flow treat an unchanged name as the same entry.
                            // onExport stores the JSON in exportRecipe before launching the
                            // create-document picker, because that launcher's result is only a
                            // Uri.
                            LibraryScreen(
                                library = library.value,
                                sample = coast.value,
                                onImport = { importOpen.value = true },
                                onChoose = { choose.launch(arrayOf("image/*")) },
                                onApply = { title, json ->
                                    val result = runCatching { FilterPreset.parse(json) }
                                    result.onSuccess {
                                        // Slider values, name and original are all set before the
                                        // screen changes, so they already hold the parsed filter
                                        // when the next screen reads them.
                                        use(brightness, saturation, contrast, warmth, it)
                                        name.value = title
                                        original.value = false
                                        // Without a photo, an example image is loaded to show the filter.
                                        if (photo.value == null) scope.launch { loadExample(null, busy, activity, brightness, saturation, contrast, warmth, name, photoUri, screen, message) } else screen.value = "editor"
                                    }
                                    result.onFailure { message.value = "这份滤镜无法读取" }
                                },
                                onRename = { title ->
                                    saveDraft.value = title
                                    savePayload.value = library.value.getValue(title)
                                    renameKey.value = title
                                    saveOpen.value = true
                                },
                                onExport = { json ->
                                    exportRecipe.value = json
                                    exportFilter.launch("DorlaVik.tfilter.json")
                                },
                                onShare = { json -> work(scope, busy, message, "已打开滤镜分享") { activity.shareRecipe(json) } },
                                onDelete = { key -> deleteKey.value = key },
                            )
                        }
                        else -> Box(Modifier.statusBarsPadding()) {
                            // filterCount is simply the number of keys in the library map. onDemo
                            // passes the chosen look to loadExample in a coroutine. onContinue
                            // only switches the screen and reuses whatever bitmap photo already
                            // holds.
                            HomeScreen(
                                coast = coast.value,
                                lake = lake.value,
                                draft = photo.value,
                                filterCount = library.value.size,
                                onChoose = { choose.launch(arrayOf("image/*")) },
                                onDemo = { look -> scope.launch { loadExample(look, busy, activity, brightness, saturation, contrast, warmth, name, photoUri, screen, message) } },
                                onLibrary = { screen.value = "library" },
                                onImport = { importOpen.value = true },
                                onContinue = { screen.value = "editor" },
                            )
                        }
                    }
                }
    }
}

/** App frame: the scaffold plus every sheet and dialog driven by the shared screen state. */
@Composable
internal fun AppContent(
    dark: Boolean,
    importFilter: ManagedActivityResultLauncher<Array<String>, Uri?>,
    importPostcard: ManagedActivityResultLauncher<Array<String>, Uri?>,
    preset: FilterPreset,
    exportPhoto: ManagedActivityResultLauncher<String, Uri?>,
    postcardOpenState: MutableState<Boolean>,
    scope: CoroutineScope,
    activity: MainActivity,
    nameState: MutableState<String>,
    saveDraftState: MutableState<String>,
    renameKeyState: MutableState<String?>,
    savePayloadState: MutableState<String>,
    prefs: SharedPreferences,
    postcardTitleState: MutableState<String>,
    postcardCaptionState: MutableState<String>,
    exportPostcard: ManagedActivityResultLauncher<String, Uri?>,
    photoUriState: MutableState<String?>,
    screenState: MutableState<String>,
    choose: ManagedActivityResultLauncher<Array<String>, Uri?>,
    snackbar: SnackbarHostState,
    brightnessState: MutableFloatState,
    saturationState: MutableFloatState,
    contrastState: MutableFloatState,
    warmthState: MutableFloatState,
    photoState: MutableState<Bitmap?>,
    libraryState: MutableState<Map<String, String>>,
    originalState: MutableState<Boolean>,
    exportMenuState: MutableState<Boolean>,
    saveOpenState: MutableState<Boolean>,
    importOpenState: MutableState<Boolean>,
    exportRecipeState: MutableState<String>,
    exportFilter: ManagedActivityResultLauncher<String, Uri?>,
    coastState: State<Bitmap?>,
    busyState: MutableState<Boolean>,
    messageState: MutableState<String?>,
    deleteKeyState: MutableState<String?>,
    lakeState: State<Bitmap?>,
    overwriteState: MutableState<Boolean>,
    pendingImportState: MutableState<NamedFilter?>
) {
    // These delegates wrap the same MutableState objects handed to TravelAppContent. For example,
    // setting importOpen from the library screen and clearing it here act on one flag. photoUri
    // and busy are val because this function only reads them.
    var postcardOpen by postcardOpenState
    var name by nameState
    var saveDraft by saveDraftState
    var renameKey by renameKeyState
    var postcardTitle by postcardTitleState
    var postcardCaption by postcardCaptionState
    val photoUri by photoUriState
    var screen by screenState
    var brightness by brightnessState
    var saturation by saturationState
    var contrast by contrastState
    var warmth by warmthState
    var photo by photoState
    var library by libraryState
    var exportMenu by exportMenuState
    var saveOpen by saveOpenState
    var importOpen by importOpenState
    val busy by busyState
    var message by messageState
    var deleteKey by deleteKeyState
    var overwrite by overwriteState
    var pendingImport by pendingImportState

    // contentWindowInsets is zeroed, so the Scaffold adds no system insets of its own. Only the
    // bottom bar padding arrives through it, and screens add status-bar padding themselves.
    Scaffold(
        modifier = Modifier.testTag("app-frame"),
        bottomBar = {
            MainBottomBar(dark, screenState, choose)
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (dark) studio else paper,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // it is the Scaffold's PaddingValues, passed into invoke.
        TravelAppContent(preset, screenState, brightnessState, saturationState, contrastState, warmthState, nameState, saveDraftState, savePayloadState, renameKeyState, choose, photoState, libraryState, originalState, exportMenuState, saveOpenState, importOpenState, scope, activity, photoUriState, exportRecipeState, exportFilter, coastState, busyState, messageState, deleteKeyState, lakeState)(it)
    }
    // Each action closes the sheet before launching its picker. Filter import accepts any MIME
    // type, while postcard import asks only for images.
    if (importOpen) ImportSheet(
        {importOpen=false},
        { importOpen=false; importFilter.launch(arrayOf("*/*")) },
        { importOpen=false; importPostcard.launch(arrayOf("image/*")) }
    )
    // The export file name includes System.currentTimeMillis(), so repeated exports suggest
    // distinct names. Sharing serializes the current preset together with the current name, not a
    // saved library entry.
    if (exportMenu) ExportSheet(
        photo,
        preset,
        { exportMenu = false },
        { exportMenu = false; exportPhoto.launch("DorlaVik-${System.currentTimeMillis()}.jpg") },
        { exportMenu = false; postcardOpen = true },
        { exportMenu = false; work(scope, busyState, messageState, "已打开滤镜分享") { activity.shareRecipe(preset.json(name)) } }
    )
    // Typed names are capped at 80 characters. On confirm, the trimmed draft is checked against
    // the library keys. A clash opens the overwrite dialog unless it is the very key being
    // renamed. For example, renaming "Coast" and keeping "Coast" saves directly, while saving a
    // new filter as "Coast " when "Coast" exists asks first.
    if (saveOpen) SaveFilterSheet(
        saveDraft,
        renameKey !=null,
        { saveDraft = it.take(80) },
        { saveOpen=false },
        { if (saveDraft.trim() in library && renameKey != saveDraft.trim()) overwrite = true else save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }
    )
    // The dialog is shown only while a photo exists and no work is running, so it disappears
    // during the busy spinner. The condition checked photo != null in the same composition, so the
    // non-null assertion holds. The title is capped at 40 characters and the caption at 80.
    if (postcardOpen && photo != null && !busy) PostcardDialog(
        photo!!,
        preset,
        name,
        postcardTitle,
        postcardCaption,
        { postcardTitle = it.take(40) },
        { postcardCaption = it.take(80) },
        { postcardOpen = false },
        { postcardOpen = false; exportPostcard.launch("DorlaVik-postcard-${System.currentTimeMillis()}.jpg") },
        {
            // The dialog closes first. If there is no photoUri, sharing returns without rendering
            // anything.
            postcardOpen = false
            val source = photoUri ?: return@PostcardDialog
            // Name, title and caption are copied into locals at tap time, so edits made while the
            // coroutine runs don't change the rendered card. chosen is the same preset object.
            val chosen = preset
            val chosenName = name
            val chosenTitle = postcardTitle
            val chosenCaption = postcardCaption
            work(scope, busyState, messageState, "已打开明信片分享") {
                // The postcard is rendered from the source Uri string, not from the in-memory
                // bitmap photo.
                val postcard = renderPostcard(source, chosen, chosenName, chosenTitle, chosenCaption, activity)
                shareBitmap(activity, postcard, "分享 DorlaVik 明信片")
            }
        }
    )
    // A parsed import waits here until the user decides. Confirming copies its four values and
    // name into the editor states, clears pendingImport, opens the editor and posts a message.
    // Cancelling or dismissing only clears pendingImport, which hides the dialog and changes
    // nothing else.
    pendingImport?.let { parsed ->
        DorlaVikTheme {
            AlertDialog({ pendingImport = null }, title = { Text("导入预览") }, text = { Text(parsed.name) }, confirmButton = { TextButton({ brightness=parsed.preset.brightness; saturation=parsed.preset.saturation; contrast=parsed.preset.contrast; warmth=parsed.preset.warmth; name=parsed.name; pendingImport=null; screen="editor"; message="已载入，可在滤镜工坊微调" }) { Text("应用并编辑") } }, dismissButton = { TextButton({ pendingImport = null }) { Text("取消") } })
        }
    }
    // "覆盖" saves under the same name, replacing the existing entry. "另存" first replaces saveDraft
    // with uniqueName(saveDraft, library) and then saves. Both buttons clear overwrite before
    // calling save. The message shows the untrimmed draft.
    if (overwrite) DorlaVikTheme { AlertDialog({ overwrite = false }, title = {Text("已存在同名配方")}, text = {Text("$saveDraft 已存在。要保留旧版还是覆盖？")}, confirmButton = { TextButton({ overwrite=false; save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }) { Text("覆盖") } }, dismissButton = { TextButton({ saveDraft = uniqueName(saveDraft, library); overwrite=false; save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }) { Text("另存") } }) }
    // Deleting removes the key from the map first. encodeLibrary then reads the updated map
    // through the delegate and writes the whole library back to prefs under "library". The dialog
    // text tells the user that exported files are not touched.
    deleteKey?.let { DorlaVikTheme { AlertDialog({ deleteKey=null }, title={Text("删除「$it」？")}, text={Text("配方会从书架移除，导出文件不会被删除。")}, confirmButton={TextButton({ library=library-it; prefs.edit{putString("library",encodeLibrary(library))}; deleteKey=null; message="已删除" }){Text("删除")}}, dismissButton={TextButton({deleteKey=null}){Text("取消")}}) } }
    // The spinner dialog ignores dismiss requests, and back press and outside taps are both
    // disabled. It stays up for as long as busy is true.
    if (busy) Dialog({},DialogProperties(dismissOnBackPress=false,dismissOnClickOutside=false)){Surface(Modifier.fillMaxWidth().padding(24.dp),shape=MaterialTheme.shapes.large){Row(Modifier.padding(20.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(16.dp)){CircularProgressIndicator();Text("正在处理照片…")}}}
}
