/*
 * Checks that the app opens on the home screen, and that the bottom bar moves to the library,
 * which starts empty with no saved filters, and back again.
 */
package com.dorlavik.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * tab matches only nodes with a button role, so other text with the same label is not clicked.
     */
    @Test fun startsAtHomeAndTheBottomBarSwitchesToTheLibraryAndBack() {
        rule.onNodeWithTag("home-screen").assertIsDisplayed()
        rule.tab("滤镜库")
        rule.onNodeWithTag("library-screen").assertIsDisplayed()
        rule.onNodeWithText("还没有保存的滤镜", substring = true).assertIsDisplayed()
        rule.tab("首页")
        rule.onNodeWithTag("home-screen").assertIsDisplayed()
    }
}
