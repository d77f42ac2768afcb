// Stand-in for Play Games' AchievementsClient. With no games server, each account's achievements
// are kept in memory for as long as the process runs.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class AchievementsClient internal constructor(account: GoogleSignInAccount) {

    class Achievement {
        var unlocked = false
        var revealed = false
        var steps = 0
    }

    /** This account's achievements by id. */
    val achievements: MutableMap<String, Achievement> = stanja.getOrPut(account.email) { HashMap() }

    /** An intent naming the achievements screen; nothing here answers it. */
    val achievementsIntent: Task<Intent>
        get() = Tasks.forResult(Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"))

    fun unlock(id: String) {
        achievement(id).unlocked = true
    }

    fun reveal(id: String) {
        achievement(id).revealed = true
    }

    fun increment(id: String, numSteps: Int) {
        achievement(id).steps += numSteps
    }

    private fun achievement(id: String) = achievements.getOrPut(id) { Achievement() }

    companion object {
        private val stanja = HashMap<String, MutableMap<String, Achievement>>()
    }
}
