/*
 * Holds four colour-adjustment values and converts them to and from JSON text. json writes schema
 * version 2 with the name cut to 80 characters. parse accepts versions 1 and 2, fills missing
 * values with defaults and rejects any value outside its range.
 */
package com.dorlavik.app

import org.json.JSONObject

data class FilterPreset(
    val brightness: Float = 0f, val saturation: Float = 1f,
    val contrast: Float = 1f, val warmth: Float = 0f
) {
    fun json(name: String = ""): String = JSONObject()
        .put("schema_version", 2).put("name", name.take(80))
        .put("brightness", brightness.toDouble()).put("saturation", saturation.toDouble())
        .put("contrast", contrast.toDouble()).put("warmth", warmth.toDouble())
        .toString(2)

    companion object {
        fun parse(text: String): FilterPreset {
            require(text.length <= 65_536) { "滤镜文件过大" }
            val j = JSONObject(text)
            require(j.getInt("schema_version") in 1..2) { "不支持此滤镜版本" }
            // Reads an optional value and rejects non-finite or out-of-range numbers.
            fun value(key: String, fallback: Double, min: Float, max: Float): Float {
                val raw = if (j.has(key)) j.getDouble(key) else fallback
                val value = raw.toFloat()
                // The check runs after conversion to Float, so a large Double that becomes
                // infinite is rejected by isFinite, and NaN fails the range test.
                require(value.isFinite() && value in min..max) { "滤镜参数无效: $key" }
                return value
            }
            return FilterPreset(
                value("brightness", 0.0, -100f, 100f),
                value("saturation", 1.0, 0f, 2f),
                value("contrast", 1.0, 0.5f, 1.5f),
                value("warmth", 0.0, -50f, 50f)
            )
        }
    }
}
