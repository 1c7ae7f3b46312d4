/*
 * Exports one travel look, applied to a 640 by 480 solid photo, in three ways: a full-size photo,
 * a postcard JPEG with the filter as a QR code, and shares through the app's FileProvider. Each
 * test starts in the export menu that editLook opens. Each result is read back from disk or
 * through the content resolver and checked against the look.
 */
package com.dorlavik.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ExportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val look = travelLooks[3]
    private val source = Color.rgb(110, 140, 170)

    @Before fun editLook() {
        // Each test has its own data directory, so the provider's roots cached by an earlier test
        // must be cleared first.
        clearFileProviderCache()
        rule.click("nav-import")
        rule.pick(rule.cacheFile("trip.jpg") { solidJpeg(it, 640, 480, source) })
        rule.waitForTag("editor-preview")
        rule.clickFilter(look.name)
        rule.onNodeWithContentDescription("导出").performClick()
    }

    private fun openPostcard() {
        rule.click("open-postcard")
        // Waits until the save button is enabled before any test clicks it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("导出 JPEG 保存") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The chooser that the app started, and the shared file it grants, read through the provider. */
    private fun sharedStream(): Uri {
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose EXTRA_STREAM holds the shared Uri.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The authority shows that the file went through the app's FileProvider rather than as a
        // raw file Uri.
        assertEquals("com.dorlavik.app.files", uri.authority)
        return uri
    }

    @Test fun exportedPhotoCarriesTheFilterAtFullSize() {
        rule.onNodeWithText("保存高清照片").performClick()
        val out = File(rule.activity.cacheDir, "out.jpg")
        // The title that the app suggests to CreateDocument must start with DorlaVik-.
        assertTrue(rule.pick(Uri.fromFile(out)).getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("DorlaVik-"))
        rule.waitForText("照片已保存")
        val photo = BitmapFactory.decodeFile(out.path)
        // The photo is saved at its full 640 by 480, unlike the downscaled editor preview.
        assertEquals(640 to 480, photo.width to photo.height)
        assertColour(filtered(source, look.preset), photo.getPixel(320, 240))
    }

    @Test fun exportedPostcardCarriesTheFilterQrCode() {
        openPostcard()
        rule.onNodeWithText("导出 JPEG 保存").performClick()
        val out = File(rule.activity.cacheDir, "card.jpg")
        rule.pick(Uri.fromFile(out))
        rule.waitForText("明信片已保存")
        // The QR code must carry both the look's name and its exact preset.
        assertEquals(NamedFilter(look.name, look.preset), readPostcardQr(BitmapFactory.decodeFile(out.path)))
    }

    @Test fun postcardAndFilterAreSharedThroughTheFileProvider() {
        openPostcard()
        rule.onNodeWithText("分享").performClick()
        rule.waitForText("已打开明信片分享")
        val card = rule.activity.contentResolver.openInputStream(sharedStream())!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(NamedFilter(look.name, look.preset), readPostcardQr(card))
        rule.onNodeWithContentDescription("导出").performClick()
        rule.onNodeWithText("套用导出滤镜").performClick()
        rule.waitForText("已打开滤镜分享")
        val json = rule.activity.contentResolver.openInputStream(sharedStream())!!.use { it.readBytes().decodeToString() }
        // The shared recipe must parse back to exactly the look's preset.
        assertEquals(look.preset, FilterPreset.parse(json))
    }
}
