/*
 * Shows the offers screen with the shared view model, opening non-blank links through an
 * ACTION_VIEW intent and passing wallet-tab and support requests to lambdas supplied by the
 * caller.
 */
package com.fenrevio.app

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.fenrevio.app.ui.screens.OffersScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

internal class OffersRouteContent(
    private val viewModel: AppViewModel,
    private val context: Context,
    private val onNavigateWalletTab: () -> Unit,
    private val onOpenSupport: () -> Unit
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A blank URL is ignored, so tapping it starts no intent and nothing happens.
        OffersScreen(
            viewModel = viewModel,
            onOpenLink = { url -> if (url.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
            onNavigateWalletTab = onNavigateWalletTab,
            onOpenSupport = onOpenSupport
        )
    }
}
