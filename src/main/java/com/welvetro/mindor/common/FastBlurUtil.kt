package com.welvetro.mindor.common

import android.graphics.Bitmap

/** Holds the current wallpaper and its blurred copy, and blurs bitmaps. */
object FastBlurUtil {
    @JvmField
    var sourceImg: Bitmap? = null

    @JvmField
    var BlurImg: Bitmap? = null

    /** Returns a copy of [src] blurred by three box-blur passes of the given radius (about a Gaussian). */
    fun toBlur(src: Bitmap?, radius: Int): Bitmap? {
        // For null or a radius under 1, src itself comes back rather than a copy.
        if (src == null || radius < 1) return src
        val w = src.width
        val h = src.height
        var px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        repeat(3) {
            px = boxPass(px, w, h, radius, true)
            px = boxPass(px, w, h, radius, false)
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private fun boxPass(src: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean): IntArray {
        val out = IntArray(src.size)
        val len = if (horizontal) w else h
        val lines = if (horizontal) h else w
        // The window is 2r+1 pixels wide; for example, r = 2 averages 5 pixels.
        val div = 2 * r + 1
        for (line in 0 until lines) {
            // Indexes past either end clamp to the edge pixel, so the edges repeat instead of
            // fading.
            fun at(i: Int) = src[if (horizontal) line * w + i.coerceIn(0, len - 1) else i.coerceIn(0, len - 1) * w + line]
            val sum = IntArray(4)
            // Primes the window for pixel 0 before sliding.
            for (i in -r..r) add(sum, at(i), 1)
            for (i in 0 until len) {
                out[if (horizontal) line * w + i else i * w + line] =
                    (sum[0] / div shl 24) or (sum[1] / div shl 16) or (sum[2] / div shl 8) or (sum[3] / div)
                // Slides the window: the pixel entering on the right is added and the one leaving
                // on the left is dropped.
                add(sum, at(i + r + 1), 1)
                add(sum, at(i - r), -1)
            }
        }
        return out
    }

    private fun add(sum: IntArray, c: Int, sign: Int) {
        // ushr keeps alpha unsigned; shr would sign-extend an alpha of 0xFF to -1.
        sum[0] += sign * (c ushr 24)
        sum[1] += sign * (c shr 16 and 0xFF)
        sum[2] += sign * (c shr 8 and 0xFF)
        sum[3] += sign * (c and 0xFF)
    }
}
