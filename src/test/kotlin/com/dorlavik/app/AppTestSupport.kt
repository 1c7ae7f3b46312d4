/*
 * Shared Robolectric helpers for the Compose tests: answering the app's pickers, waiting for
 * nodes, reading editor slider values, writing solid JPEGs and comparing colours through the app's
 * own filter. Tests create inputs with cacheFile and solidJpeg, hand them to pick, and check the
 * results with assertEditor, filtered and assertColour.
 */
package com.dorlavik.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlin.math.abs
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Answers the picker that the app just launched, as the system would; a null Uri cancels it. */
fun AppRule.pick(uri: Uri?): Intent {
    // Takes the most recent intent started for a result, so the call must follow the click that
    // launched the picker, and each pick answers one launch.
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult.intent
    // The result Intent carries the Uri as its data, which is what the document contracts read
    // back.
    shadow.receiveResult(started, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, uri?.let { Intent().setData(it) })
    // Lets the result callback and any recomposition run before the caller asserts; work that runs
    // in the background may still need waitForText or waitForTag.
    waitForIdle()
    // The intent is returned so tests can check what the app asked for, such as the MIME types or
    // the suggested title.
    return started
}

/**
 * Polls for up to ten seconds and fails with a timeout if no node with this text appears.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForTag(tag: String) =
    waitUntil(10_000) { onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

/** The editor shows this name, and its sliders stand at the preset's values. */
fun AppRule.assertEditor(name: String, preset: FilterPreset) {
    onNodeWithTag("editor-name").assertTextEquals(name)
    // Reads the current value from the slider's progress semantics, which is the value the slider
    // was composed with.
    fun slider(label: String) = onNodeWithTag("slider-$label").fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current
    // Relies on FilterPreset equality, so all four values must match exactly, in constructor
    // order.
    assertEquals(preset, FilterPreset(slider("亮度"), slider("饱和度"), slider("对比度"), slider("色温")))
}

fun AppRule.click(tag: String) = onNodeWithTag(tag).performClick()

/** The bottom bar's tab with this label. */
fun AppRule.tab(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()

/** Scrolls the home screen or the editor's filter row to the item first. */
fun AppRule.clickHome(tag: String) = onNodeWithTag("home-screen").performScrollToNode(hasTestTag(tag)).also { click(tag) }

fun AppRule.clickFilter(name: String) = onNodeWithTag("filter-$name").performScrollTo().performClick()

/** A file in the app's cache, as a file Uri. */
fun AppRule.cacheFile(name: String, write: (File) -> Unit): Uri =
    Uri.fromFile(File(activity.cacheDir, name).also(write))

fun solidJpeg(file: File, width: Int, height: Int, color: Int) {
    // A solid colour means that any pixel, such as the centre, stands for the whole image.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
}

/** The colour through the preset, as the app's own filter draws it. */
fun filtered(colour: Int, preset: FilterPreset): Int =
    applyPreset(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }, preset).getPixel(0, 0)

/** Equal colours, give or take JPEG's rounding. */
fun assertColour(expected: Int, actual: Int) = assertTrue(
    "${Integer.toHexString(expected)} != ${Integer.toHexString(actual)}",
    listOf(Color::red, Color::green, Color::blue).all { abs(it(expected) - it(actual)) <= 4 },
)

/** FileProvider keeps its roots in a static cache, while each test has a data dir of its own. */
fun clearFileProviderCache() {
    // The field is private, so reflection opens it; clearing the map makes the next FileProvider
    // lookup resolve this test's directories again.
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}

