package com.dorlavik.app

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.Base64
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream
import org.json.JSONObject

object FilterQr {
    fun encode(name: String, preset: FilterPreset): String {
        // Parsing and re-serialising without an indent drops the pretty-print whitespace from
        // json's output, which shrinks the payload and the QR code.
        val json = JSONObject(preset.json(name)).toString().toByteArray()
        val compressed = ByteArrayOutputStream().also { out ->
            DeflaterOutputStream(out).use { it.write(json) }
        }.toByteArray()
        val data = Base64.getUrlEncoder().withoutPadding().encodeToString(compressed)
        return "dorlavik://filter?v=1&data=$data"
    }

    fun decode(text: String): NamedFilter {
        require(text.length <= 2_048) { "二维码内容过长" }
        val uri = URI(text)
        require(uri.scheme == "dorlavik" && uri.host == "filter" &&
            uri.path.isNullOrEmpty() && uri.fragment == null &&
            uri.port == -1 && uri.userInfo == null) { "不是 DorlaVik 滤镜二维码" }
        // The query must hold exactly the "v" and "data" parameters.
        val pairs = (uri.rawQuery ?: "").split('&').map { it.split('=', limit = 2) }
        // A duplicate key, a missing '=' or an extra parameter all fail here. For example,
        // "v=1&v=1" gives two pairs but only the key set {v}.
        require(pairs.size == 2 && pairs.all { it.size == 2 } &&
            pairs.map { it[0] }.toSet() == setOf("v", "data")) { "" }
        val query = pairs.associate { it[0] to it[1] }
        require(query["v"] == "1") { "不支持此二维码版本" }
        val compressed = Base64.getUrlDecoder().decode(query.getValue("data"))
        val output = ByteArrayOutputStream()
        // Inflate with a size cap so a crafted code cannot expand without bound.
        InflaterInputStream(ByteArrayInputStream(compressed)).use { input ->
            val buffer = ByteArray(512)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // The cap is checked before each write, so the output never exceeds 4,096 bytes.
                // Any chunk that would cross the cap aborts the whole decode.
                require(output.size() + read <= 4_096) { "滤镜二维码内容过大" }
                output.write(buffer, 0, read)
            }
        }
        val json = output.toString("UTF-8")
        return NamedFilter(
            JSONObject(json).optString("name", "")
                .take(80).ifBlank { "" },
            FilterPreset.parse(json)
        )
    }

    fun matrix(text: String, size: Int): BitMatrix =
        QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, size, size,
            mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 4,
                EncodeHintType.CHARACTER_SET to "UTF-8"
            )
        )

    /**
     * NotFoundException comes from the scan itself. A code that is found can still fail decode's
     * checks.
     */
    @Throws(NotFoundException::class)
    fun readPixels(width: Int, height: Int, pixels: IntArray): NamedFilter {
        val source = RGBLuminanceSource(width, height, pixels)
        val result = MultiFormatReader().decode(
            BinaryBitmap(HybridBinarizer(source)),
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true
            )
        )
        return decode(result.text)
    }
}
