/*
 * Writes the recipe JSON to a timestamped file under the cache's filters folder, then passes its
 * content URI to the other shareRecipe on the main thread.
 */
package com.dorlavik.app

import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.shareRecipe(json: String) {
    val dir = File(cacheDir, "filters").apply { mkdirs() }
    val file = File(dir, "DorlaVik-${System.currentTimeMillis()}.tfilter.json")
    file.writeText(json)
    // The authority must match a declared FileProvider, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(this, "$packageName.files", file)
    withContext(Dispatchers.Main) { shareRecipe(uri) }
}
