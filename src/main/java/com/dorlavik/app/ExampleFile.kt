package com.dorlavik.app

import java.io.File

internal fun MainActivity.copyExampleAsset(asset: String): File {
    val output = File(filesDir, asset)
    // Copied only on first request; an existing file is reused as is. The copy is written beside it
    // and renamed into place, so a copy cut short never stands as the example.
    if (!output.exists()) {
        val partial = File(filesDir, "$asset.part")
        assets.open(asset).use { input ->
            partial.outputStream().use { stream ->
                input.copyTo(stream)
            }
        }
        partial.renameTo(output)
    }
    return output
}
