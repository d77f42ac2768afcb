/*
 * A single shared dialog-button handler that closes whichever dialog reports the click, whatever
 * the button index.
 */
package com.talrevo.iran

import android.content.DialogInterface

internal object PrivacyDismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()

    }
}
