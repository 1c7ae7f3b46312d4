/*
 * Imports filters from a recipe file and from a postcard image through the home screen's import
 * actions. It then checks the import preview, the editor's name and sliders, and the error message
 * for each bad input.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ImportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * All values sit inside the slider ranges; the negative warmth is the value that a test below
     * pushes out of range.
     */
    private val mountain = FilterPreset(-12f, 1.4f, 0.8f, -25f)

    private fun import(action: String, file: String, write: (java.io.File) -> Unit) {
        rule.clickHome("home-import")
        rule.onNodeWithText(action).performClick()
        // Reading the file runs in a coroutine, so every caller follows this with a check that
        // waits.
        rule.pick(rule.cacheFile(file, write))
    }

    private fun applyPreview(name: String) {
        rule.waitForText("导入预览")
        rule.onNodeWithText(name).assertExists()
        rule.onNodeWithText("应用并编辑").performClick()
    }

    @Test fun filterFileRoundTrip() {
        import("Import .dorlavik file", "mountain.tfilter.json") { it.writeText(mountain.json("山间小路")) }
        applyPreview("山间小路")
        rule.waitForText("已载入，可在滤镜工坊微调")
        rule.assertEditor("山间小路", mountain)
    }

    @Test fun postcardImportsItsFilterAndName() {
        val photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 90)) }
        val card = renderPostcard(photo, mountain, "山海来信", "标题", "文字", 1200)
        import("Import filter from QR", "card.jpg") { f -> f.outputStream().use { card.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
        applyPreview("山海来信")
        rule.assertEditor("山海来信", mountain)
    }

    @Test fun badFileAndImageWithoutCodeGiveTheirMessages() {
        import("Import .dorlavik file", "old.json") { it.writeText("""{"schema_version": 9}""") }
        rule.waitForText("导入失败：不支持此滤镜版本")
        import("Import .dorlavik file", "wild.json") { it.writeText(mountain.json().replace("-25", "-80")) }
        // Replacing -25 with -80 puts warmth outside -50 to 50, so the error names that field.
        rule.waitForText("导入失败：滤镜参数无效: warmth")
        import("Import .dorlavik file", "huge.json") { it.writeText(" ".repeat(70_000)) }
        // 70,000 spaces are refused for their size rather than as malformed JSON.
        rule.waitForText("导入失败：滤镜文件过大")
        import("Import filter from QR", "plain.jpg") { solidJpeg(it, 300, 200, Color.GRAY) }
        // A plain grey image has no code to read; substring is set because the shown message may
        // carry more text.
        rule.waitForText("读取明信片失败：未识别到 DorlaVik 滤镜二维码", substring = true)
    }
}
