/*
 * Shows the login screen as a navigation destination whose only wired navigation is to
 * registration, pushing Screen.Register.route onto navController's back stack so back can return
 * to login.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.LoginScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class LoginDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        LoginScreen(viewModel, onNavigateRegister = { navController.navigate(Screen.Register.route) })
    }
}
