/*
 * Wraps AddMoneyScreen as a navigation destination, giving it the shared AppViewModel and a back
 * action that pops the NavHostController's back stack to leave the screen.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.AddMoneyScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Add Money ─────────────────────────────────────────────────────────────────────

internal class AddMoneyRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * Declared as an operator extension on AnimatedContentScope, so a route instance can be called
     * like a function inside a navigation destination's content block.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = AddMoneyScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() }
    )
}
