/*
 * Formats and compares UTC timestamp strings against the device clock, converts dp to pixels, and
 * hashes stored validation data with SHA-256. Every time helper first passes its string through
 * parseTime. When parsing fails, each helper returns a fixed fallback instead of throwing. The
 * hash path reads the JSON saved under "ValidationCheck", cuts a substring from it, digests that
 * substring and hex-encodes the result.
 */
package app.fennetia.sdk

import android.content.Context
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

object Utils {

    /**
     * Returns null when neither pattern matches. The literal 'Z' is not read as a zone, so the GMT
     * zone set on each formatter is what makes the input count as UTC.
     */
    private fun parseTime(dateString: String): Date? {
        var date: Date? = null
        try {
            val dateF = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            dateF.timeZone = TimeZone.getTimeZone("GMT")
            date = dateF.parse(dateString)
        } catch (e: Exception) {
            // A string with fractional seconds fails the first pattern at the dot and is retried
            // here with three millisecond digits.
            try {
                val dateF = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                dateF.timeZone = TimeZone.getTimeZone("GMT")
                date = dateF.parse(dateString)
            } catch (ex: Exception) {
                // do nothing
            }
        }
        return date
    }

    fun convertTime(dateString: String): String {
        var output = SimpleDateFormat("MM/dd @ HH:mm", Locale.getDefault())
        if (Locale.getDefault().country.uppercase(Locale.ENGLISH) == "TW")
            output = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())
        val date = parseTime(dateString)
        return date?.let { output.format(it) } ?: ""
    }

    fun isEnded(dateString: String): Boolean {
        val date = parseTime(dateString)
        return date?.let {
            it.time - System.currentTimeMillis() < 0
        } ?: false
    }

    fun isGoingToEnd(dateString: String): Boolean {
        val date = parseTime(dateString)
        return date?.let {
            val diff = it.time - System.currentTimeMillis()
            // toHours truncates toward zero, so 23h59m left gives 23 and is true, 24h30m gives 24
            // and is false, and any past date is also true.
            TimeUnit.MILLISECONDS.toHours(diff) < 24
        } ?: false
    }

    fun convertTimeForGiftListView(dateString: String): String {
        val output = SimpleDateFormat("MM/dd\nhh:mma", Locale.getDefault())
        val dfs = DateFormatSymbols(Locale.getDefault())
        dfs.amPmStrings = arrayOf("am", "pm")
        output.dateFormatSymbols = dfs
        val date = parseTime(dateString)
        return date?.let {
            val diff = it.time - System.currentTimeMillis()
            if (diff < 0) "00:00:00"
            else {
                val hours = TimeUnit.MILLISECONDS.toHours(diff)
                // From 72 hours on, the date and a 12-hour time with lowercase am/pm are shown on
                // two lines. Below that, 26h 5m 7s becomes "26:05:07", with minutes and seconds
                // taken as remainders after removing whole hours and minutes.
                if (hours >= 72)
                    output.format(date)
                else {
                    // countdown shown as h:mm:ss while less than 72 hours remain
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff))
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
                    String.format("%d:%02d:%02d", hours, minutes, seconds)
                }
            }
        } ?: ""
    }

    fun convertTimeForDiffInHours(dateString: String): Long {
        // Falls back to 1 when parsing fails. Otherwise whole hours are truncated and 1 is added,
        // so 90 minutes left gives 2 and 30 minutes past gives 1.
        var hours = 1L
        val date = parseTime(dateString)
        val now = Calendar.getInstance().time
        date?.let {
            hours = TimeUnit.MILLISECONDS.toHours(it.time - now.time) + 1
        }
        return hours
    }

    fun convertDpToPixel(context: Context, dp: Float): Float {
        val resources = context.resources
        return dp * resources.displayMetrics.density
    }

    @Throws(NoSuchAlgorithmException::class)
    fun createValidationHash(context: Context): String {
        try {
            // Reads the JSON that AccountUtils saves. Missing keys fall back to "" and 0, and the
            // substring runs from begin_idx up to but not including end_idx.
            val json = JSONObject(context.getSharedPref().getString("ValidationCheck"))
            val hash = json.optString("hash")
            val beginIndex = json.optInt("begin_idx")
            val endIndex = json.optInt("end_idx")
            return sha256(hash.substring(beginIndex, endIndex))

        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps negative bytes to 0..255, and single digits are zero-padded,
            // so -1 becomes "ff" and 10 becomes "0a".
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                sb.append("0").append(hex)
            } else {
                sb.append(hex)
            }
        }
        return sb.toString()
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun sha256(base: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(base.toByteArray())
        return toHex(hash)
    }
}
