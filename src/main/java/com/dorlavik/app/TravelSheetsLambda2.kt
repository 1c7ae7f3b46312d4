package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.runtime.Composer

/** Restart lambda of the export sheet; re-invokes it with its captured arguments. */
class TravelSheetsLambda2(val bitmap : Bitmap?, val preset : FilterPreset, val onPhoto : () -> Unit, val onPostcard : () -> Unit, val onFilter : () -> Unit, val onClose : () -> Unit, val flags : Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1 : Composer, p2 : Int) {
        // A null bitmap is passed on unchanged; the export sheet then omits its preview.
        recomposeExportSheet(bitmap, preset, onPhoto, onPostcard, onFilter, onClose, flags, p1, p2)
    }
}
