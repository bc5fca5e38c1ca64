package app.fennetia.sdk

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole resulting text is a number within min..max.
 */
class InputFilterMinMax(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        try {
            // This is the text as it would be after the edit: "12" with "3" typed at the end gives
            // 123. Returning null keeps the edit and "" drops it. Empty text and values beyond the
            // Int range fail toInt() and are rejected.
            val input = (dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length)).toInt()
            if (input in min..max) return null
        } catch (e: NumberFormatException) {
            // not a number: rejected below
        }
        return ""
    }
}
