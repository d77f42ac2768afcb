// Stand-in for Play Games' LeaderboardsClient. With no games server, each account's best score per
// leaderboard is kept in memory for as long as the process runs.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LeaderboardsClient internal constructor(account: GoogleSignInAccount) {

    /** This account's best score by leaderboard id. */
    val bestScores: MutableMap<String, Long> = stanja.getOrPut(account.email) { HashMap() }

    /** An intent naming that leaderboard's screen; nothing here answers it. */
    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
            Tasks.forResult(Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId))

    fun submitScore(leaderboardId: String, score: Long) {
        if (score > (bestScores[leaderboardId] ?: Long.MIN_VALUE)) bestScores[leaderboardId] = score
    }

    companion object {
        private val stanja = HashMap<String, MutableMap<String, Long>>()
    }
}
