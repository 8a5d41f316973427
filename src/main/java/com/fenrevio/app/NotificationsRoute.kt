/*
 * Wraps NotificationsScreen as a navigation destination, passing the shared AppViewModel and a
 * back callback that pops the current entry off the NavHostController's stack.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.NotificationsScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Notifications ─────────────────────────────────────────────────────────────────

internal class NotificationsRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    /**
     * As an invoke operator scoped to AnimatedContentScope, this runs inside the destination's
     * animated content and returns whatever NotificationsScreen emits.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) =
        NotificationsScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
}
