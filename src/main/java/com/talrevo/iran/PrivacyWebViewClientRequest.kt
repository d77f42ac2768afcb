/*
 * Keeps links in the privacy policy WebView, opens mailto links in an email app chooser instead,
 * and scrolls the page back to the top shortly after each page finishes loading.
 */
package com.talrevo.iran

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

////za privacy policy na klik otvoriti odgovarajucu app na web ili firefox
class PrivacyWebViewClientRequest(private val activity: UvodActivity, val wv: WebView) : WebViewClient() {
    /**
     * Returning true means WebView never navigates on its own; every link is either handed to an
     * email app or loaded again by hand into the same view.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Only the prefix is removed for the recipient, so "mailto:x" becomes "x"; the subject
            // line carries the app's localized name.
            if (url.startsWith("mailto:")) {
                val sendIntent = Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", url.replace("mailto:", ""), null)
                )
                sendIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Privacy Policy from " + activity.getString(R.string.app_name)
                )
                activity.startActivity(
                        Intent.createChooser(sendIntent, "Send email...")
                )
            } else {
                view.loadUrl(url)
            }
            return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The 100 ms delay lets the page lay out before PrivacyWebViewClientRequestScroll resets
        // it to the top through the public wv field.
        Handler().postDelayed(PrivacyWebViewClientRequestScroll(this), 100)
    }
}
