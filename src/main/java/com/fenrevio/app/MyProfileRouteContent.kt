/*
 * Shows the profile screen backed by the shared view model and maps its back action to popping the
 * navigation stack.
 */
package com.fenrevio.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.MyProfileScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class MyProfileRouteContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // popBackStack returns to the destination below this one.
        MyProfileScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
