/*
 * Every field is nullable, so a missing key leaves that field null.
 */
package app.fennetia.sdk.results

data class EntryItem(val ip: String?, val user: UserItem?, val time: String?)
