/*
 * Draws the tappable hero card at the top of the home list. It is a rounded box with a coast photo
 * tinted by the first travel look's preset, a darkening gradient, a badge, a title block and a
 * demo pill stacked over it in draw order. A tap anywhere on the card hands travelLooks.first() to
 * onDemo.
 */
package com.dorlavik.app

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The card is 220dp tall when compact and 275dp otherwise. Clip comes before background and
 * clickable so the fill and the ripple stay rounded. travelLooks.first() throws if the list is
 * empty. When coast is null only the flat sage fill is drawn, and the overlays below still appear.
 */
@Composable internal fun LazyItemScope.homeHeader(compact:Boolean,onDemo:(TravelLook)->Unit,coast:Bitmap?){Box(Modifier.fillMaxWidth().height(if(compact)220.dp else 275.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFB1B9A5)).clickable{onDemo(travelLooks.first())}.testTag("home-demo"),contentAlignment=Alignment.TopStart){if(coast!=null)Image(coast.asImageBitmap(),"海岸旅行灵感示例",Modifier.fillMaxSize(),contentScale=ContentScale.Crop,colorFilter=ColorFilter.colorMatrix(ColorMatrix(presetMatrix(travelLooks.first().preset).array)))
// This is drawn after the image so it sits on top. It fades from 5% black through transparent to
// 60% black at the bottom, which keeps the white title readable.
Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(.05f),Color.Transparent,Color.Black.copy(.6f)))))
// The first padding is the 18dp margin from the corner. The padding after the background is the
// pill's inner spacing.
Text("TRAVEL STUDY  /  001",Modifier.align(Alignment.TopStart).padding(18.dp).background(paper.copy(.92f),CircleShape).padding(horizontal=11.dp,vertical=6.dp),color=ink,fontSize=8.sp,letterSpacing=1.sp)
Column(Modifier.align(Alignment.BottomStart).padding(20.dp),Arrangement.spacedBy(6.dp)){Text("海岸来信",color=Color.White,fontSize=28.sp,fontWeight=FontWeight.Medium,fontFamily=FontFamily.Serif);Text("一份暖阳，一整个夏天。",color=Color.White.copy(.8f),fontSize=11.sp)}
// The pill has no click handler of its own, so a tap here reaches the card's onDemo.
Row(Modifier.align(Alignment.BottomEnd).padding(18.dp).background(paper,CircleShape).padding(horizontal=13.dp,vertical=10.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(5.dp)){Text("体验示例",color=ink,fontSize=11.sp);ToneIcon(Glyph.ARROW,Modifier.size(15.dp),ink)}}}
