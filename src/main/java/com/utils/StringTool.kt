/*
 * Stateless string helpers in a companion object, called without an instance. Some build display
 * text (coloured keyword spans, weekday summaries, masked phone numbers, comma-joined labels).
 * Others classify or check input (file extension, password format). Only getWeekStr reads app
 * resources, fetching localized day names through Utils.getApp().
 */
package com.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.blankj.utilcode.util.Utils
import com.welvetro.mindor.R

import java.util.Locale

class StringTool {
    companion object {
        // Colors every occurrence of keyword in content
        fun setKeywordRed(
            keyword: String?,
            content: String,
            color: String
        ): SpannableStringBuilder {
            // A null keyword throws here. An empty keyword is matched at 0, so the empty check on
            // the next line must come before the loop, or the loop would never end.
            var index = content.indexOf(keyword!!)
            val spannable = SpannableStringBuilder(content)
            if (keyword.equals("")) return spannable
            while (index != -1) {
                // Color.parseColor throws on a colour string it cannot parse.
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor(color)),
                    index,
                    index + keyword.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val sub = index + keyword.length
                val rest = content.substring(sub, content.length)
                // The search restarts after the previous match, so overlapping matches are not
                // coloured: "aa" in "aaa" colours only indices 0 to 2.
                index = rest.indexOf(keyword)
                if (index != -1) {
                    // The index found in rest is relative to it, so sub is added back: "ab" in
                    // "abcab" finds 1 in "cab", giving 1 + 2 = 3.
                    index += sub
                }
            }
            return spannable
        }

        fun getFileType(path: String): Int {
            // Lowercasing makes the extension check case-insensitive. Any path without a listed
            // image extension, including an empty one, yields 1.
            val pathName = path.lowercase(Locale.getDefault())
            return if (pathName.endsWith(".jpg") || pathName.endsWith(".png") || pathName.endsWith(
                    ".bmp"
                ) || pathName.endsWith(".gif") || pathName.endsWith(".tiff")
                || pathName.endsWith(".webp") || pathName.endsWith(".tif") || pathName.endsWith(".jpeg")
            ) {
                0
            } else {
                1
            }
        }

        fun getWeekStr(repeat: String): String {
            if (TextUtils.isEmpty(repeat) || repeat == "0") {
                return "不重复"
            }
            // Tokens are day numbers, 1 for Monday through 7 for Sunday.
            val day = repeat.split(",")
            val buffer = StringBuffer()
            // Any seven tokens count as every day, without checking their values.
            if (day.size == 7) {
                return "每天"
            } else {
                // Tokens outside 1 to 7 are skipped, so a list of only unknown tokens returns an
                // empty string.
                for (item in day) {
                    when (item) {
                        "1" -> {
                            buffer.append(Utils.getApp().getString(R.string.monday)).append(" ")
                        }

                        "2" -> {
                            buffer.append(Utils.getApp().getString(R.string.tuesday)).append(" ")
                        }

                        "3" -> {
                            buffer.append(Utils.getApp().getString(R.string.wednesday)).append(" ")
                        }

                        "4" -> {
                            buffer.append(Utils.getApp().getString(R.string.thursday)).append(" ")
                        }

                        "5" -> {
                            buffer.append(Utils.getApp().getString(R.string.friday)).append(" ")
                        }

                        "6" -> {
                            buffer.append(Utils.getApp().getString(R.string.saturday)).append(" ")
                        }

                        "7" -> {
                            buffer.append(Utils.getApp().getString(R.string.sunday)).append(" ")
                        }
                    }
                }
                var str: String = buffer.toString()
                // Drops the trailing space only when the text is longer than two characters, so a
                // single short day name keeps its space.
                if (str.length > 2) {
                    str = str.substring(0, str.length - 1)
                }
                return str
            }
        }

        fun validatePassword(password: String): Boolean {
            // Requires only ASCII letters and digits, with at least one of each: "abcdefg1"
            // passes, "abcdefgh" fails.
            val regex = "^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]+)$"
            return password.length >= 8 && password.matches(regex.toRegex())
        }

        fun getBtnNames(switchCount: Int): String {
            var name = ""
            // A count of zero or less returns an empty string. For 3, each numbered label is
            // joined by commas with no trailing comma.
            for (index in 0 until switchCount) {
                val flag = if (index == switchCount - 1) "" else ","
                name += "开关" + (index + 1) + flag
            }
            return name
        }

        fun getRoomNames(switchCount: Int): String {
            var name = ""
            // Repeats the same fixed label switchCount times, comma-joined.
            for (index in 0 until switchCount) {
                val flag = if (index == switchCount - 1) "" else ","
                name += "客厅$flag"
            }
            return name
        }

        fun maskPhoneNumber(phoneNumber: String?): String {
            if (TextUtils.isEmpty(phoneNumber)) return ""
            val sb = StringBuilder(phoneNumber)
            // Numbers longer than seven characters have indices 3 to 6 replaced: "12345678901"
            // becomes "123****8901". Shorter ones are returned unchanged.
            if (sb.length > 7) {
                sb.replace(3, 7, "****")
            }
            return sb.toString()
        }
    }
}
