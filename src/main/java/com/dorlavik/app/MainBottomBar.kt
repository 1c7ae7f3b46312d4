/*
 * Shows the travel bottom bar only in light mode; its callbacks switch screen between "home" and
 * "library" or open the image picker.
 */
package com.dorlavik.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun MainBottomBar(
dark: Boolean,
screen: MutableState<String>,
choose: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
if (!dark) {
TravelBottomBar(
screen.value == "library",
{ screen.value = "home" },
{ screen.value = "library" },
{ choose.launch(arrayOf("image/*")) }
)
}
}
