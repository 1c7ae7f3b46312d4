package com.dorlavik.app

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope

/** App frame: the scaffold plus every sheet and dialog driven by the shared screen state. */
@Composable
internal fun AppContent(
    dark: Boolean,
    importFilter: ManagedActivityResultLauncher<Array<String>, Uri>,
    importPostcard: ManagedActivityResultLauncher<Array<String>, Uri>,
    preset: FilterPreset,
    exportPhoto: ManagedActivityResultLauncher<String, Uri>,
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
    exportPostcard: ManagedActivityResultLauncher<String, Uri>,
    photoUriState: MutableState<String?>,
    screenState: MutableState<String>,
    choose: ManagedActivityResultLauncher<Array<String>, Uri>,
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
    exportFilter: ManagedActivityResultLauncher<String, Uri>,
    coastState: State<Bitmap?>,
    busyState: MutableState<Boolean>,
    messageState: MutableState<String>,
    deleteKeyState: MutableState<String?>,
    lakeState: State<Bitmap?>,
    overwriteState: MutableState<Boolean>,
    pendingImportState: MutableState<NamedFilter?>
) {
    // These delegates read and write state owned by the caller, so every change here is seen
    // outside this function.
    var postcardOpen by postcardOpenState
    var name by nameState
    var saveDraft by saveDraftState
    var renameKey by renameKeyState
    var savePayload by savePayloadState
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
    var original by originalState
    var exportMenu by exportMenuState
    var saveOpen by saveOpenState
    var importOpen by importOpenState
    var exportRecipe by exportRecipeState
    val coast by coastState
    val busy by busyState
    var message by messageState
    var deleteKey by deleteKeyState
    val lake by lakeState
    var overwrite by overwriteState
    var pendingImport by pendingImportState

    Scaffold(
        modifier = Modifier.testTag("app-frame"),
        bottomBar = {
            NavigationBar(
                containerColor = if (dark) studio else paper,
                tonalElevation = 0.dp
            ) {
                // The Studio tab never switches the screen itself; it opens the image picker, so
                // the screen stays as it was until a photo comes back.
                Screen.entries.forEach {
                    NavigationBarItem(
                        selected = screen == it.name,
                        onClick = {
                            if (it == Screen.Studio) choose.launch(arrayOf("image/*")) else screen = it.name
                        },
                        icon = { Icon(it.icon, null) },
                        label = { Text(stringResource(it.title)) },
                        colors = NavigationBarItemDefaults.colors(indicatorColor = amber.copy(.18f))
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = if (dark) studio else paper,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // The screen is stored as an enum name string; a value that matches no entry shows an
        // empty body.
        Column(Modifier.fillMaxSize().padding(it)) { when (screen) {
            Screen.Studio.name -> StudioScreen(
                brightness = brightness,
                saturation = saturation,
                contrast = contrast,
                warmth = warmth,
                photo = photo,
                coast = coast,
                lake = lake,
                onBrightness = { brightness = it },
                onSaturation = { saturation = it },
                onContrast = { contrast = it },
                onWarmth = { warmth = it },
                onChoose = { choose.launch(arrayOf("image/*")) },
                onOriginal = { original = it },
                onExport = { exportMenu = true },
                isOriginal = original
            )
            // A rename opens the save sheet with the old key as both the draft and renameKey.
            Screen.Library.name -> LibraryScreen(
                library,
                { name = it; screen = Screen.Studio.name },
                { deleteKey = it },
                { renameKey = it; saveDraft = it; saveOpen = true }
            )
            Screen.Recipe.name -> RecipeScreen(brightness, saturation, contrast, warmth, preset.json(name), preset.prompt())
            // The JSON payload is built when the sheet opens, so later slider moves don't change
            // what is saved. Reset sets brightness, saturation and contrast to 1 and warmth to
            // 0.5.
            Screen.Settings.name -> SettingsScreen(
                onSave = { savePayload = preset.json(name); saveDraft=""; saveOpen=true },
                onReset = {
                    brightness = 1f; saturation = 1f; contrast = 1f; warmth = .5f
                    name = "日落窗（原创）"
                },
                onExport = { exportRecipe=preset.json(name); exportFilter.launch("DorlaVik-recipe.ttf") },
                onImport = { importOpen=true },
                onTip = { message="抖动与中午曝光更稳定；入乡随俗不回头。" }
            )
        } }
    }
    // Each choice closes the sheet before starting its picker.
    if (importOpen) ImportSheet(
        {importOpen=false},
        { importOpen=false; importFilter.launch(arrayOf("*/*")) },
        { importOpen=false; importPostcard.launch(arrayOf("image/*")) }
    )
    // Timestamped file names keep repeated exports from reusing the same suggested name.
    if (exportMenu) ExportSheet(
        photo,
        preset,
        { exportMenu = false },
        { exportMenu = false; exportPhoto.launch("DorlaVik-${System.currentTimeMillis()}.jpg") },
        { exportMenu = false; postcardOpen = true },
        { exportMenu = false; shareRecipe(activity, scope, busyState, messageState, preset.json(name)) }
    )
    // Drafts are cut to 80 characters as they are typed. A non-null renameKey puts the sheet in
    // rename mode.
    if (saveOpen) SaveFilterSheet(
        saveDraft,
        renameKey !=null,
        { saveDraft = it.take(80) },
        { saveOpen=false },
        { if (saveDraft.trim() in library && renameKey != saveDraft.trim()) overwrite = true else save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }
    )
    // The dialog hides while busy and needs a photo, so photo!! is only reached after the non-null
    // check in the same condition. Title input is cut to 40 characters and caption input to 80.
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
            postcardOpen = false
            // Without a photo URI the dialog still closes but nothing is shared. Preset, name,
            // title and caption are copied first so the render uses the values shown when the
            // button was pressed, even if state changes while work runs.
            val source = photoUri ?: return@PostcardDialog
            val chosen = preset
            val chosenName = name
            val chosenTitle = postcardTitle
            val chosenCaption = postcardCaption
            work(scope, busyState, messageState, "已打开明信片分享") {
                val postcard = renderPostcard(source, chosen, chosenName, chosenTitle, chosenCaption, activity)
                shareBitmap(activity, postcard, "分享 DorlaVik 明信片")
            }
        }
    )
    pendingImport?.let { parsed ->
        DorlaVikTheme {
            // Applying copies all four adjustments and the name together, then moves to Studio so
            // the loaded recipe can be tuned.
            AlertDialog({ pendingImport = null }, title = { Text("导入预览") }, text = { Text(parsed.name) }, confirmButton = { TextButton({ brightness=parsed.brightness; saturation=parsed.saturation; contrast=parsed.contrast; warmth=parsed.warmth; name=parsed.name; pendingImport=null; screen=Screen.Studio.name; message="已载入，可在滤镜工坊微调" }) { Text("应用并编辑") } }, dismissButton = { TextButton({ pendingImport = null }) { Text("取消") } })
        }
    }
    // "覆盖" saves under the clashing name. "另存" first replaces the draft with a name from
    // uniqueName, then saves with the same call.
    if (overwrite) DorlaVikTheme { AlertDialog({ overwrite = false }, title = {Text("已存在同名配方")}, text = {Text("$saveDraft 已存在。要保留旧版还是覆盖？")}, confirmButton = { TextButton({ overwrite=false; save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }) { Text("覆盖") } }, dismissButton = { TextButton({ saveDraft = uniqueName(saveDraft, library); overwrite=false; save(prefs, saveDraftState, savePayloadState, renameKeyState, libraryState, nameState, saveOpenState, overwriteState, messageState) }) { Text("另存") } }) }
    // The map is replaced before encoding, so the "library" preference gets the list without the
    // deleted key. Exported files are not touched.
    deleteKey?.let { DorlaVikTheme { AlertDialog({ deleteKey=null }, title={Text("删除「$it」？")}, text={Text("配方会从书架移除，导出文件不会被删除。")}, confirmButton={TextButton({ library=library-it; prefs.edit{putString("library",encodeLibrary(library))}; deleteKey=null; message="已删除" }){Text("删除")}}, dismissButton={TextButton({deleteKey=null}){Text("取消")}}) } }
    // Back presses, outside taps and the empty dismiss callback are all ignored, so this overlay
    // only goes away when busy turns false.
    if (busy) Dialog({},DialogProperties(dismissOnBackPress=false,dismissOnClickOutside=false)){Surface(Modifier.fillMaxWidth().padding(24.dp),shape=MaterialTheme.shapes.large){Row(Modifier.padding(20.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(16.dp)){CircularProgressIndicator();Text("正在处理照片…")}}}
}
