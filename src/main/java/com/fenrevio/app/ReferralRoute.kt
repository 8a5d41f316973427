/*
 * Shows the referral screen for the signed-in user. It reads the referral code from the view
 * model's current-user state and turns back navigation into a stack pop.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.ReferralScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Referral ─────────────────────────────────────────────────────────────────────

internal class ReferralRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // collectAsState subscribes to currentUser and recomposes this route whenever the profile
        // changes, so the code shown updates once the profile arrives.
        val profile by viewModel.currentUser.collectAsState()
        // A null profile, such as before user data has loaded, passes an empty code instead of
        // keeping the screen from showing.
        ReferralScreen(
            referralCode = profile?.referralCode ?: "",
            onBack = { navController.popBackStack() },
        )
    }
}
