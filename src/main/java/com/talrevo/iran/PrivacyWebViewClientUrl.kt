/*
 * Does the same job as PrivacyWebViewClientRequest through the older String-based
 * shouldOverrideUrlLoading: it sends mailto links to an email chooser with a subject built from
 * the app name, and it loads any other link in the same WebView. After each page,
 * PrivacyWebViewClientUrlScroll returns to the top after 100 ms.
 */
package com.talrevo.iran

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.WebView
import android.webkit.WebViewClient

class PrivacyWebViewClientUrl(private val activity: UvodActivity, val wv: WebView) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // The null check guards only the mailto branch; a null url falls through to loadUrl.
            if (url != null && url.startsWith("mailto:")) {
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
        Handler().postDelayed(PrivacyWebViewClientUrlScroll(this), 100)
    }
}
