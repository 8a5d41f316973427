/*
 * Shows the support chat screen over the shared view model, with back mapped to popping the
 * navigation stack so the user returns to the previous destination.
 */
package com.fenrevio.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.SupportChatScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class SupportChatRouteContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        SupportChatScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
