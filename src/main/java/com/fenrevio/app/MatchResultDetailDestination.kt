/*
 * Shows the result details of one match, taking matchId from the route arguments; its only action,
 * back, pops the back stack.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.MatchResultDetailScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class MatchResultDetailDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Without a matchId argument, an empty string is passed to the screen.
        val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
        MatchResultDetailScreen(viewModel, matchId, onBack = { navController.popBackStack() })
    }
}
