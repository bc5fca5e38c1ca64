/*
 * Extension helpers that open the default private preference file, run a batch of edits through
 * one editor, and read ints or strings with zero or empty defaults.
 */
package app.fennetia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * 全域取得 Default SharedPreference 的方法
 */
fun Context.getSharedPref(): SharedPreferences =
    this.getSharedPreferences(Data.DEFAULT_NAME, Context.MODE_PRIVATE)

/**
 * 方便全域使用 SharedPreference Edit 的方法
 */
@SuppressLint("ApplySharedPref")
fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    action(editor)
    // With commit true the write is synchronous and blocks the caller; otherwise apply writes in
    // the background.
    if (commit) editor.commit() else editor.apply()
}

fun SharedPreferences.getInt(key: String): Int = this.getInt(key, 0)
fun SharedPreferences.getString(key: String): String = this.getString(key, "")!!

fun Any.logDebug(text: String) {
    this::class.java.name
}

fun Any.logException(e: Exception) {
    this::class.java.name
}
