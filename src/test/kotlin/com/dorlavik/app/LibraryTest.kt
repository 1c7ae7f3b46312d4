/*
 * UI tests of the filter library, driven through MainActivity. Each test either seeds the library
 * directly or builds it through the editor, then acts with taps and text input. It checks both the
 * screen and the "library" string in the "dorlavik" shared preferences, decoded by saved, so that
 * the displayed state and the persisted state must agree.
 */
package com.dorlavik.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LibraryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Fixture preset used as a seeded entry and compared for equality after it is exported and
     * applied.
     */
    private val warm = FilterPreset(12f, 1.2f, 0.9f, 20f)

    private fun seed(library: Map<String, String>) {
        // commit() writes synchronously, so the recreated activity is guaranteed to read the
        // seeded library.
        rule.activity.getSharedPreferences("dorlavik", 0).edit().putString("library", encodeLibrary(library)).commit()
        rule.activityRule.scenario.recreate()
        rule.tab("滤镜库")
    }

    private fun saved() = decodeLibrary(rule.activity.getSharedPreferences("dorlavik", 0).getString("library", null))

    /**
     * Opens the overflow menu tagged with the entry key, then taps the item by its visible text.
     */
    private fun menu(key: String, item: String) {
        rule.click("library-more-$key")
        rule.onNodeWithText(item).performClick()
    }

    @Test fun saveThenAClashSavedUnderAFreeNameGivesTwoEntries() {
        rule.click("home-demo")
        rule.waitForTag("editor-preview")
        // The first save accepts the suggested name unchanged, which stores the entry "海岸暖阳".
        rule.onNodeWithContentDescription("保存滤镜").performClick()
        rule.onNodeWithTag("confirmModeNameButton").performClick()
        rule.onNodeWithContentDescription("保存滤镜").performClick()
        rule.onNodeWithTag("modeNameInput").performTextReplacement("   ")
        rule.onNodeWithTag("confirmModeNameButton").assertIsNotEnabled()
        // Padding is trimmed, so the name clashes with the first save; choosing 另存 stores it under
        // the free name "海岸暖阳 2".
        rule.onNodeWithTag("modeNameInput").performTextReplacement(" 海岸暖阳 ")
        rule.onNodeWithTag("confirmModeNameButton").performClick()
        rule.onNodeWithText("另存").performClick()
        assertEquals(setOf("海岸暖阳", "海岸暖阳 2"), saved().keys)
        assertEquals(travelLooks[0].preset, FilterPreset.parse(saved().getValue("海岸暖阳 2")))
        rule.onNodeWithTag("editor-name").assertTextEquals("海岸暖阳 2")
    }

    @Test fun renameAndDeleteLastAcrossARestart() {
        seed(mapOf("暖" to warm.json("暖"), "冷" to FilterPreset(warmth = -30f).json("冷")))
        menu("暖", "重命名")
        rule.onNodeWithTag("modeNameInput").performTextReplacement("夏日")
        rule.onNodeWithTag("confirmModeNameButton").performClick()
        menu("冷", "删除")
        // The second tap on 删除 confirms the deletion in the dialog.
        rule.onNodeWithText("删除").performClick()
        // Recreating the activity shows that the rename and the delete were persisted, not only
        // displayed.
        rule.activityRule.scenario.recreate()
        rule.tab("滤镜库")
        rule.onNodeWithTag("library-entry-夏日").assertExists()
        rule.onNodeWithTag("library-entry-暖").assertDoesNotExist()
        rule.onNodeWithTag("library-entry-冷").assertDoesNotExist()
        assertEquals(setOf("夏日"), saved().keys)
        // A rename also rewrites the name field inside the stored JSON, not just the map key.
        assertEquals("夏日", JSONObject(saved().getValue("夏日")).getString("name"))
    }

    @Test fun exportWritesTheJsonThatApplyReadsBack() {
        seed(mapOf("暖" to warm.json("暖")))
        menu("暖", "导出文件")
        val out = File(rule.activity.cacheDir, "out.tfilter.json")
        val intent = rule.pick(android.net.Uri.fromFile(out))
        assertEquals("DorlaVik.tfilter.json", intent.getStringExtra(android.content.Intent.EXTRA_TITLE))
        rule.waitForText("滤镜已导出")
        // The exported file must parse back to exactly the seeded preset.
        assertEquals(warm, FilterPreset.parse(out.readText()))
        menu("暖", "应用滤镜")
        rule.waitForTag("editor-preview")
        rule.assertEditor("暖", warm)
    }
}
