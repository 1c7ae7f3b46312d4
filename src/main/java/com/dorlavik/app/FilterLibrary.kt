/*
 * Keeps the saved-filter library as a map from name to filter JSON, persisted as a single JSON
 * string under the library preference. It also handles saving or renaming an entry from the save
 * dialog's states.
 */
package com.dorlavik.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import org.json.JSONObject

/** The library as one JSON object, filter name to filter JSON: the "library" preference. */
internal fun encodeLibrary(library: Map<String, String>): String = JSONObject(library).toString()

internal fun decodeLibrary(text: String?): Map<String, String> {
    // A missing preference gives an empty library; malformed text makes the JSONObject constructor
    // throw JSONException.
    val json = JSONObject(text ?: return emptyMap())
    return json.keys().asSequence().associateWith { json.getString(it) }
}

/** The draft with the first number added that no saved filter holds yet. */
internal fun uniqueName(draft: String, library: Map<String, String>): String =
    generateSequence(2) { it + 1 }.map { "${draft.trim()} $it" }.first { it !in library }

/**
 * Stores savePayload under the trimmed draft, with that name as its "name" too, and persists the
 * library. In rename mode the old key goes; otherwise the edited filter now carries the saved name.
 */
internal fun save(
    prefs: SharedPreferences,
    saveDraft: MutableState<String>,
    savePayload: MutableState<String>,
    renameKey: MutableState<String?>,
    library: MutableState<Map<String, String>>,
    name: MutableState<String>,
    saveOpen: MutableState<Boolean>,
    overwrite: MutableState<Boolean>,
    message: MutableState<String?>
) {
    val key = saveDraft.value.trim()
    val renamed = renameKey.value
    // A rename drops the old key before the new one goes in, and an existing entry under the new
    // name is replaced. The payload's own name field is overwritten with the key, and the JSON is
    // stored indented by two spaces.
    library.value = (if (renamed != null) library.value - renamed else library.value) + (key to JSONObject(savePayload.value).put("name", key).toString(2))
    prefs.edit { putString("library", encodeLibrary(library.value)) }
    // A plain save always gives the edited filter the saved name; a rename changes it only when
    // the edited filter is the one being renamed.
    if (renamed == null || name.value == renamed) name.value = key
    saveOpen.value = false
    overwrite.value = false
    // Setting message is what shows the snackbar, through the LaunchedEffect on message in
    // MainActivity.
    message.value = if (renamed != null) "已重命名为「$key」" else "已保存「$key」到滤镜库"
}
