/*
 * Scrolls the WebView held by a PrivacyWebViewClientUrl back to its top-left corner.
 */
package com.talrevo.iran

internal class PrivacyWebViewClientUrlScroll(private val client: PrivacyWebViewClientUrl) : Runnable {
    override fun run() {
        client.wv.scrollTo(0, 0)
    }
}
