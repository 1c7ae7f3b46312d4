/*
 * Reads at most 64 KiB from a content URI on the IO dispatcher and returns the parsed preset with
 * its name, cut to 80 characters.
 */
package com.dorlavik.app

import android.net.Uri

import java.io.ByteArrayOutputStream

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun readFilterFile(activity: MainActivity, uri: Uri): Pair<FilterPreset, String> =
    withContext(Dispatchers.IO) {
        val bytes = activity.contentResolver.openInputStream(uri)!!.use { input ->
            val output = ByteArrayOutputStream(); val buffer = ByteArray(4096)
            // Read at most one byte past the limit so an oversized file can be detected.
            while (output.size() <= 65536) {
                // The cap stops a 70000-byte file at 65537 bytes, which then fails the size check
                // below.
                val read = input.read(buffer, 0, minOf(buffer.size, 65537 - output.size()))
                if (read < 0) break
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        }
        require(bytes.size <= 65536) { "滤镜文件过大" }
        val json = String(bytes, Charsets.UTF_8)
        // The JSON is parsed twice: once by FilterPreset and once for the name, which falls back
        // when the key is absent.
        FilterPreset.parse(json) to JSONObject(json).optString("name", "导入滤镜").take(80)
    }
