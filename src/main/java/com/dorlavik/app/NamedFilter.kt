/*
 * Pairs a display name with its preset, as decoded from a QR link.
 */
package com.dorlavik.app

data class NamedFilter(val name: String, val preset: FilterPreset)
