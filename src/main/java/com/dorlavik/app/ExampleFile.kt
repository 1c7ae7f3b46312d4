package com.dorlavik.app

import java.io.File

internal fun MainActivity.copyExampleAsset(asset: String): File {
    val output = File(filesDir, asset)
    // Copied only on first request; an existing file is reused as is.
    if (!output.exists()) assets.open(asset).use { input ->
        output.outputStream().use { stream ->
            input.copyTo(stream)
        }
    }
    return output
}
