/*
 * Lists matches for a game named in the route arguments and turns each list action into
 * navigation: detail and spectate routes are built from the clicked match id, and joining goes
 * through navigateToJoin.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.MatchesScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class MatchesDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing gameId defaults to "all", which is passed to MatchesScreen in its place.
        val gameId = backStackEntry.arguments?.getString("gameId") ?: "all"
        MatchesScreen(viewModel, gameId,
            onMatchClick = { navController.navigate(Screen.MatchDetail.createRoute(it)) },
            onJoinClick = { navigateToJoin(navController, it) },
            onSpectateClick = { navController.navigate(Screen.MatchResultDetail.createRoute(it)) },
            onAddMoneyClick = { navController.navigate(Screen.Wallet.route) },
            onBack = { navController.popBackStack() })
    }
}
