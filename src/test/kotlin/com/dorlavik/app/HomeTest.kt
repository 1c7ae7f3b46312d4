/*
 * Checks that the home cards open the editor with the right look and sample photo, and that the
 * continue card returns to the same edit.
 */
package com.dorlavik.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun assertEditorShows(look: TravelLook) {
        rule.waitForTag("editor-preview")
        rule.assertEditor(look.name, look.preset)
    }

    @Test fun heroCardOpensTheEditorWithTheFirstLook() {
        rule.click("home-demo")
        assertEditorShows(travelLooks[0])
        // Opening the demo writes the coast sample to the files directory.
        assertTrue(rule.activity.filesDir.resolve("coast.jpg").exists())
        rule.onNodeWithContentDescription("返回首页").performClick()
        // Going back home and continuing must restore the same name and slider values.
        rule.clickHome("home-continue")
        rule.assertEditor(travelLooks[0].name, travelLooks[0].preset)
    }

    @Test fun inspirationCardOpensItsOwnLookOnTheLakeSample() {
        rule.clickHome("look-清透山野")
        assertEditorShows(travelLooks[1])
        assertTrue(rule.activity.filesDir.resolve("lake.jpg").exists())
    }
}
