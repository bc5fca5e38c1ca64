/*
 * Shows a MaterialDialog holding a WebView that loads the given URL, and the positive button
 * dismisses it.
 */
package app.fennetia.sdk

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView

object WebViewDialog {
    fun show(context: Context, url: String) {
        MaterialDialog(context).show {
            customView(R.layout.fennetia_dialog_webview)
            positiveButton { it.dismiss() }
        }.run {
            // getCustomView returns the layout inflated by show. Caching is switched off so each
            // opening fetches the page again.
            getCustomView()?.let {
                val webView = it.findViewById<WebView>(R.id.uiWebView)
                webView.settings.setAppCacheEnabled(false)
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                webView.loadUrl(url)
            }
        }
    }
}
