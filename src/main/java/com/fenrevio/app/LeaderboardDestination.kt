/*
 * Renders the leaderboard as a pushed navigation destination: invoke shows LeaderboardScreen
 * outside tab mode, back pops the stack, and the wallet and support actions go straight to the
 * injected callbacks.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.LeaderboardScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class LeaderboardDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val onNavigateWalletTab: () -> Unit,
    private val onOpenSupport: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // isInTab = false marks this as the pushed route, and onBack returns to whichever entry
        // pushed it.
        LeaderboardScreen(viewModel, isInTab = false,
            onBack = { navController.popBackStack() },
            onNavigateWalletTab = onNavigateWalletTab,
            onOpenSupport = onOpenSupport)
    }
}
