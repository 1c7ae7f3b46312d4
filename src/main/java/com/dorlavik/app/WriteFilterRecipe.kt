/*
 * Writes the current exportRecipe text as UTF-8 to the URI, truncating existing content through
 * mode "wt".
 */
package com.dorlavik.app

import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun writeFilterRecipe(
    activity: MainActivity,
    uri: Uri,
    exportRecipe: MutableState<String>
) {
    activity.contentResolver.openOutputStream(uri, "wt")!!.use {
        it.write(exportRecipe.value.toByteArray(Charsets.UTF_8))
    }
}
