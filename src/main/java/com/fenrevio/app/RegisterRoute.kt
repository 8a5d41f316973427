/*
 * Hosts the registration screen and routes its three outward links to login, terms and privacy
 * policy. Terms and privacy are pushed on top, so back returns to registration, while going to
 * login replaces registration in the stack.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.RegisterScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Register ────────────────────────────────────────────────────────────────────────

internal class RegisterRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = RegisterScreen(
        viewModel,
        onNavigateToLogin = {
            navController.navigate(Screen.Login.route) {
                // popUpTo removes entries above Register, and inclusive also removes Register
                // itself, so pressing back on Login does not reopen the registration form.
                popUpTo(Screen.Register.route) {
                    inclusive = true
                }
            }
        },
        onNavigateToTerms = { navController.navigate(Screen.TermsConditions.route) },
        onNavigateToPrivacy = { navController.navigate(Screen.PrivacyPolicy.route) },
    )
}
