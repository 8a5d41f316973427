/*
 * Turns WalletScreen into a destination whose actions open the withdraw, add-money and
 * transaction-history routes by pushing them onto the NavHostController. Support is not a route
 * here; the creator of this class supplies it as a plain callback that is passed through
 * unchanged.
 */
package com.fenrevio.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.WalletScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

// ── Wallet ────────────────────────────────────────────────────────────────────────

internal class WalletRoute(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val onOpenSupport: () -> Unit,
) {
    /**
     * Each navigate call pushes a new entry on top of the wallet, so the withdraw, add-money and
     * history screens come back here when they pop themselves.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) = WalletScreen(
        viewModel,
        onOpenWithdraw = { navController.navigate(Screen.Withdraw.route) },
        onOpenAddMoney = { navController.navigate(Screen.AddMoney.route) },
        onOpenTransactionHistory = { navController.navigate(Screen.TransactionHistory.route) },
        onOpenSupport = onOpenSupport,
    )
}
