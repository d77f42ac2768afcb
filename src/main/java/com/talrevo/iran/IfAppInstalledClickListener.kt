/*
 * Closes the dialog passed in when the view it is attached to is clicked.
 */
package com.talrevo.iran

import android.app.Dialog
import android.view.View

internal class IfAppInstalledClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
