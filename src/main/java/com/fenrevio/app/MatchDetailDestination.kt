/*
 * Shows one match's details, reading matchId from the back-stack arguments and wiring back, join,
 * wallet and add-money actions to navController or the shared navigateToJoin helper.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.MatchDetailScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class MatchDetailDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing matchId becomes an empty string, so the screen and join helper always receive
        // a String.
        val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
        MatchDetailScreen(viewModel, matchId,
            onBack = { navController.popBackStack() },
            onJoin = { navigateToJoin(navController, matchId) },
            onViewWallet = {
                navController.navigate(Screen.Wallet.route) {
                    // Pops to Home while saving the state of the popped entries, and
                    // launchSingleTop stops a second Wallet being stacked on top.
                    popUpTo(Screen.Home.route) { saveState = true }
                    launchSingleTop = true
                }
            },
            onAddMoney = { navController.navigate(Screen.AddMoney.route) }
        )
    }
}
