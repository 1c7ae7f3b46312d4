/*
 * Drives the editor through the real activity: it picks a solid JPEG, then samples the drawn
 * preview to see whether sliders, looks and compare mode change the pixels that reach the screen.
 * Expected colours come from the app's own applyPreset through filtered, so the checks follow the
 * filter without restating its maths.
 */
package com.dorlavik.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class EditorTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Mid-range channels leave room for a change to show in either direction.
     */
    private val source = Color.rgb(90, 120, 150)

    /** The pixel at the preview's centre, as the window draws it. */
    private fun previewCentre(): Int {
        rule.waitForIdle()
        val root = rule.activity.window.decorView
        val image = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Draws the whole window into a bitmap, so the colour filter applied at draw time is
        // included.
        root.draw(Canvas(image))
        // The image is fitted and centred in its box, so the centre of the preview node falls on
        // photo pixels.
        val centre = rule.onNodeWithTag("editor-preview").fetchSemanticsNode().boundsInWindow.center
        return image.getPixel(centre.x.toInt(), centre.y.toInt())
    }

    private fun pickPhoto(width: Int = 400, height: Int = 300) {
        rule.click("nav-import")
        val intent = rule.pick(rule.cacheFile("photo.jpg") { solidJpeg(it, width, height, source) })
        assertEquals("image/*", intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())
        rule.waitForTag("editor-preview")
    }

    @Test fun pickedJpegReachesTheEditorDownscaled() {
        pickPhoto(3200, 1000)
        assertColour(source, previewCentre())
        val preview = loadPhoto(rule.activity, rule.cacheFile("photo.jpg") {}, true)
        // A 3200 by 1000 photo comes back as 1600 by 500: halved on both sides, which keeps its
        // 3.2 to 1 shape.
        assertEquals(1600 to 500, preview.width to preview.height)
    }

    @Test fun cancelledPickerChangesNothingAndANonImageGivesItsMessage() {
        rule.click("nav-import")
        // A cancelled pick must leave the home screen in place.
        rule.pick(null)
        rule.onNodeWithTag("home-screen").assertExists()
        rule.click("nav-import")
        rule.pick(rule.cacheFile("notes.jpg") { it.writeText("not a photo") })
        rule.waitForText("照片读取失败，请重新选择")
    }

    @Test fun previewLoadCancelledMidDecodeKeepsThePhotoAndShowsNoError() {
        val uri = rule.cacheFile("photo.jpg") { solidJpeg(it, 400, 300, source) }.toString()
        val photoUri = mutableStateOf<String?>(uri)
        val message = mutableStateOf<String?>(null)
        runBlocking {
            // UNDISPATCHED runs loadPreview at once, up to its first suspension, so cancel lands
            // while the load is under way.
            launch(start = CoroutineStart.UNDISPATCHED) {
                loadPreview(photoUri, mutableStateOf(false), rule.activity, mutableStateOf(null), message)
            }.cancel()
        }
        // Cancellation must neither clear the chosen photo nor post an error message.
        assertEquals(uri to null, photoUri.value to message.value)
    }

    @Test fun slidersLooksAndCompareChangeWhatThePreviewDraws() {
        pickPhoto()
        rule.onNodeWithTag("slider-亮度").performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        assertColour(filtered(source, FilterPreset(brightness = 40f)), previewCentre())
        val look = travelLooks[2]
        rule.clickFilter(look.name)
        assertColour(filtered(source, look.preset), previewCentre())
        // Compare draws the unfiltered source. Pressing it again turns compare off before 原图 is
        // chosen, so the last check shows that the default preset also leaves the source colour
        // unchanged.
        rule.onNodeWithContentDescription("对比原图").performClick()
        assertColour(source, previewCentre())
        rule.onNodeWithContentDescription("对比原图").performClick()
        rule.clickFilter("原图")
        assertColour(source, previewCentre())
    }
}
