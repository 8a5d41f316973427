/*
 * Wraps TransactionHistoryScreen as a navigation destination, passing the shared AppViewModel and
 * a back action that pops the NavHostController's stack to return to the previous screen.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.TransactionHistoryScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Transaction History ────────────────────────────────────────────────────────────────

internal class TransactionHistoryRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * The operator extension on AnimatedContentScope lets the route object be invoked directly
     * inside a navigation destination's animated content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) =
        TransactionHistoryScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
}
