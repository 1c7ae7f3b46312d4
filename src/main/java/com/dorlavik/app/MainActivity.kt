/*
 * Builds all app state in one composition and wires it to the system pickers. Each piece of UI
 * state is a remembered MutableState created here and passed down to AppContent, which reads and
 * writes it. The launchers turn picked or created Uris into work on those states, mostly in
 * coroutines on the composition's scope. Two effects react to state: a new photoUri loads its
 * preview, and a new message is shown in the snackbar. The editor's preset is not stored; it is
 * rebuilt from the four slider floats on every composition.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher activity: owns every state that AppContent shows and hands each picker's result on. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This preferences file holds the library preference that is read below and written by
        // save, which receives prefs through AppContent.
        val prefs = getSharedPreferences("dorlavik", MODE_PRIVATE)
        setContent {
            val scope = rememberCoroutineScope()
            val snackbar = remember { SnackbarHostState() }
            // The screen is a plain string, and only the value editor changes the theme (see dark
            // below).
            val screen = remember { mutableStateOf("home") }
            val brightness = remember { mutableFloatStateOf(0f) }
            val saturation = remember { mutableFloatStateOf(1f) }
            val contrast = remember { mutableFloatStateOf(1f) }
            val warmth = remember { mutableFloatStateOf(0f) }
            // The editor starts on 原图, the first chip in its filter row.
            val name = remember { mutableStateOf("原图") }
            val saveDraft = remember { mutableStateOf("") }
            val renameKey = remember { mutableStateOf<String?>(null) }
            val savePayload = remember { mutableStateOf("") }
            val postcardOpen = remember { mutableStateOf(false) }
            val postcardTitle = remember { mutableStateOf("") }
            val postcardCaption = remember { mutableStateOf("") }
            val photoUri = remember { mutableStateOf<String?>(null) }
            val photo = remember { mutableStateOf<Bitmap?>(null) }
            // The library is read from preferences once, on first composition; later changes go to
            // this state, and save writes them back.
            val library = remember { mutableStateOf(decodeLibrary(prefs.getString("library", null))) }
            val original = remember { mutableStateOf(false) }
            val exportMenu = remember { mutableStateOf(false) }
            val saveOpen = remember { mutableStateOf(false) }
            val importOpen = remember { mutableStateOf(false) }
            val exportRecipe = remember { mutableStateOf("") }
            val busy = remember { mutableStateOf(false) }
            val message = remember { mutableStateOf<String?>(null) }
            val deleteKey = remember { mutableStateOf<String?>(null) }
            val overwrite = remember { mutableStateOf(false) }
            val pendingImport = remember { mutableStateOf<NamedFilter?>(null) }
            // produceState starts at null and fills in when loading finishes, so screens must cope
            // with a sample that is not there yet. The lake sample loads on the IO dispatcher.
            val coast = produceState<Bitmap?>(null) { value = loadCoastBitmap(this@MainActivity) }
            val lake = produceState<Bitmap?>(null) { value = withContext(Dispatchers.IO) { loadLakeSample() } }
            // Rebuilt from the four floats on every composition, so writing those floats, as use
            // does, is the only way to change the preset.
            val preset = FilterPreset(brightness.floatValue, saturation.floatValue, contrast.floatValue, warmth.floatValue)

            // A cancelled picker returns null and leaves the screen and the photo as they were. A
            // picked Uri both sets the photo and opens the editor, and the new Uri starts the
            // preview load below.
            val choose = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) {
                    photoUri.value = uri.toString()
                    screen.value = "editor"
                }
            }
            // Each import runs in a coroutine on the composition scope and receives pendingImport
            // and message to report into, instead of returning a result.
            val importFilter = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) scope.launch { importFilterFile(busy, this@MainActivity, uri, pendingImport, message) }
            }
            val importPostcard = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                if (uri != null) scope.launch { importPostcard(busy, this@MainActivity, uri, pendingImport, message) }
            }
            val exportPhoto = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/jpeg")) { uri ->
                val source = photoUri.value
                // Export needs both a destination and a source photo, so a cancelled save dialog
                // or a missing photo does nothing. work is given the success text for this job.
                if (uri != null && source != null) work(scope, busy, message, "照片已保存") { exportPhotoFile(this@MainActivity, source, preset, uri) }
            }
            val exportPostcard = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/jpeg")) { uri ->
                val source = photoUri.value
                if (uri != null && source != null) work(scope, busy, message, "明信片已保存") {
                    // The lambda binds this activity into renderPostcard, so exportPostcardFile
                    // only passes the photo, preset, name, title and caption.
                    exportPostcardFile(this@MainActivity, { s, p, n, t, c -> renderPostcard(s, p, n, t, c, this@MainActivity) }, source, preset, name.value, postcardTitle.value, postcardCaption.value, uri)
                }
            }
            val exportFilter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
                if (uri != null) work(scope, busy, message, "滤镜已导出") { writeFilterRecipe(this@MainActivity, uri, exportRecipe) }
            }

            // Keyed on the Uri: a new Uri cancels any load that is running and starts another, and
            // recomposing with the same Uri does not reload.
            LaunchedEffect(photoUri.value) { loadPreview(photoUri, busy, this@MainActivity, photo, message) }
            // Keyed on the text, so the same message twice in a row starts the effect only once
            // unless the message changes in between.
            LaunchedEffect(message.value) { showNotice(snackbar, message) }

            // Only the editor uses the dark theme.
            val dark = screen.value == "editor"
            DorlaVikTheme(dark) {
                AppContent(
                    dark = dark,
                    importFilter = importFilter,
                    importPostcard = importPostcard,
                    preset = preset,
                    exportPhoto = exportPhoto,
                    postcardOpenState = postcardOpen,
                    scope = scope,
                    activity = this@MainActivity,
                    nameState = name,
                    saveDraftState = saveDraft,
                    renameKeyState = renameKey,
                    savePayloadState = savePayload,
                    prefs = prefs,
                    postcardTitleState = postcardTitle,
                    postcardCaptionState = postcardCaption,
                    exportPostcard = exportPostcard,
                    photoUriState = photoUri,
                    screenState = screen,
                    choose = choose,
                    snackbar = snackbar,
                    brightnessState = brightness,
                    saturationState = saturation,
                    contrastState = contrast,
                    warmthState = warmth,
                    photoState = photo,
                    libraryState = library,
                    originalState = original,
                    exportMenuState = exportMenu,
                    saveOpenState = saveOpen,
                    importOpenState = importOpen,
                    exportRecipeState = exportRecipe,
                    exportFilter = exportFilter,
                    coastState = coast,
                    busyState = busy,
                    messageState = message,
                    deleteKeyState = deleteKey,
                    lakeState = lake,
                    overwriteState = overwrite,
                    pendingImportState = pendingImport,
                )
            }
        }
    }
}
