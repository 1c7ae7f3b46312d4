/*
 * Holds the app's palette, the four preset travel looks and the Material 3 theme wrapper.
 * DorlaVikTheme chooses a dark or light color scheme built from these colors and applies one
 * shared typography to the content. Scheme roles and text styles that are not set here keep
 * Material defaults.
 */
package com.dorlavik.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val paper = Color(0xFFF6F3EB)
val ink = Color(0xFF283C32)
val terracotta = Color(0xFFB75438)
val muted = Color(0xFF7C8478)
val line = Color(0xFFDEDFD3)
val studio = Color(0xFF131A17)
val StudioPanel = Color(0xFF1E2722)
val StudioText = Color(0xFFF2F0E7)

/**
 * Each entry's preset is passed straight to FilterPreset, with its values as written. The order
 * here is the list order consumers see.
 */
val travelLooks = listOf(
    TravelLook("海岸暖阳", "留住夏天的温度", FilterPreset(5f, 0.92f, 1.08f, 12f)),
    TravelLook("清透山野", "让山风吹进照片", FilterPreset(6f, 1.08f, 0.98f, -5f)),
    TravelLook("旧日胶片", "一张旧明信片的颜色", FilterPreset(5f, 0.72f, 0.9f, 5f)),
    TravelLook("日落漫游", "晚一点，再告别", FilterPreset(8f, 0.95f, 1.05f, 20f))
)

@Composable
fun DorlaVikTheme(dark: Boolean = false, content: @Composable () -> Unit) {
    // The dark scheme sets no secondary or surfaceVariant, so those roles differ from the light
    // scheme's choices and come from Material defaults.
    val scheme = if (dark) darkColorScheme(
        primary = Color(0xFFE19A77), onPrimary = studio,
        background = studio, onBackground = StudioText,
        surface = StudioPanel, onSurface = StudioText, outline = Color(0xFF485449)
    ) else lightColorScheme(
        primary = terracotta, onPrimary = Color.White, secondary = ink,
        background = paper, onBackground = ink, surface = paper, onSurface = ink,
        surfaceVariant = Color(0xFFE9ECDF), outline = line
    )
    // Both schemes share this typography. Only the ten styles listed are overridden; the display
    // styles and the small titles keep defaults.
    MaterialTheme(scheme, typography = Typography(
        headlineLarge = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Medium, lineHeight = 46.sp, letterSpacing = (-1).sp),
        headlineMedium = TextStyle(fontSize = 27.sp, fontWeight = FontWeight.Medium, lineHeight = 38.sp),
        titleLarge = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.Medium, lineHeight = 30.sp),
        titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
        bodyLarge = TextStyle(fontSize = 15.sp, lineHeight = 24.sp),
        bodyMedium = TextStyle(fontSize = 13.sp, lineHeight = 21.sp),
        bodySmall = TextStyle(fontSize = 11.sp, lineHeight = 18.sp),
        labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
        labelMedium = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium),
        labelSmall = TextStyle(fontSize = 9.sp, letterSpacing = 1.5.sp)
    ), content = content)
}
