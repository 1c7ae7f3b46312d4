/*
 * Unit checks on the filter rules: the defaults that parse fills in, the exact messages with which
 * QR decoding refuses input, and uniqueName's numbering.
 */
package com.dorlavik.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.DeflaterOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FilterRulesTest {
    /**
     * Passes only if FilterQr.decode throws IllegalArgumentException with exactly this message.
     */
    private fun rejects(reason: String, text: String) =
        assertEquals(reason, assertThrows(IllegalArgumentException::class.java) { FilterQr.decode(text) }.message)

    @Test fun missingValuesFallBackToTheOriginal() {
        assertEquals(FilterPreset(brightness = 10f), FilterPreset.parse("""{"schema_version": 1, "brightness": 10}"""))
    }

    @Test fun qrCodesOfOtherAppsVersionsOrSizesAreRefused() {
        rejects("不是 DorlaVik 滤镜二维码", "https://example.com/filter?v=1&data=x")
        rejects("不支持此二维码版本", FilterQr.encode("a", FilterPreset()).replace("v=1", "v=2"))
        // Ten thousand zero bytes deflate to a short payload, so the code itself is small but
        // inflates past what decode accepts.
        val bomb = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(ByteArray(10_000)) } }
        rejects("滤镜二维码内容过大", "dorlavik://filter?v=1&data=" + Base64.getUrlEncoder().withoutPadding().encodeToString(bomb.toByteArray()))
    }

    @Test fun uniqueNameSkipsTakenNumbers() {
        // The draft is trimmed to 山, and 山 2 is already taken, so the first free number is 3.
        assertEquals("山 3", uniqueName(" 山 ", mapOf("山" to "{}", "山 2" to "{}")))
    }
}
