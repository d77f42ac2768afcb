/*
 * Scrolls the WebView held by a PrivacyWebViewClientRequest back to its top-left corner.
 */
package com.talrevo.iran

internal class PrivacyWebViewClientRequestScroll(private val client: PrivacyWebViewClientRequest) : Runnable {
    override fun run() {
        client.wv.scrollTo(0, 0)
    }
}
