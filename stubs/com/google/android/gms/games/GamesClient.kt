// Stand-in for Play Games' GamesClient: keeps the view that game popups would be drawn over.
package com.google.android.gms.games

import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GamesClient internal constructor() {
    private var viewForPopups: View? = null

    fun setViewForPopups(view: View): Task<Void> {
        viewForPopups = view
        return Tasks.forResult(null)
    }
}
