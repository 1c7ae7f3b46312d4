package com.dorlavik.app

import androidx.compose.runtime.Composer

/** Restart lambda of a travel sheet with a text value; re-invokes that sheet with its captured arguments. */
class TravelSheetsLambda0(val title : String, val enabled : Boolean, val onValueChange : (String) -> Unit, val onFirst : () -> Unit, val onSecond : () -> Unit, val flags : Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1 : Composer, p2 : Int) {
        // The sheet's captured arguments are passed back in capture order, followed by the
        // composer and Int this call receives.
        recomposeTextSheet(title, enabled, onValueChange, onFirst, onSecond, flags, p1, p2)
    }
}
