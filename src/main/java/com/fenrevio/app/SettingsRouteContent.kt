/*
 * Shows the settings screen, which gets no view model here; its back action pops the navigation
 * stack.
 */
package com.fenrevio.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.ui.screens.SettingsScreen

internal class SettingsRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        SettingsScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
