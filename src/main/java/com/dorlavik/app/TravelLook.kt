/*
 * Pairs a display name and note with one FilterPreset.
 */
package com.dorlavik.app

data class TravelLook(val name: String, val note: String, val preset: FilterPreset)
