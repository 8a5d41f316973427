/*
 * Wraps WithdrawScreen as a navigation destination, giving it the shared AppViewModel and a back
 * action that pops the NavHostController's stack to return to the previous entry.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.WithdrawScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Withdraw ─────────────────────────────────────────────────────────────────────

internal class WithdrawRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * As an invoke operator on AnimatedContentScope, this renders WithdrawScreen within the
     * destination's animated content.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = WithdrawScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() }
    )
}
