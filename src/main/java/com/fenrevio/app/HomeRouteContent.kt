/*
 * Renders the home screen for a navigation destination by turning each HomeScreen callback into
 * either a NavHostController navigation or an ACTION_VIEW intent started from the held Context.
 * Callbacks that carry a hub, game or match id build their route through the matching Screen route
 * builder, while the other destinations use a fixed route. Opening support is handed to the
 * caller's lambda.
 */
package com.fenrevio.app

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.HomeScreen
import com.fenrevio.app.ui.viewmodel.AppViewModel

/**
 * The settings map is kept as a State and read only inside the click lambdas, so each tap uses the
 * URLs the map holds at that moment rather than when the screen was composed.
 */
internal class HomeRouteContent(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val settings: State<Map<String, String>>,
    private val context: Context,
    private val onOpenSupport: () -> Unit
) {
    /**
     * Declared as an operator so an instance can be called directly with the destination's back
     * stack entry.
     */
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // Blank URLs are handled differently: the live-stream callback opens the default channel
        // instead, while the generic link callback starts no intent at all.
        HomeScreen(
            viewModel = viewModel,
            onNavigateToGames = { navController.navigate(Screen.Games.route) },
            onNavigateToHub = { hubId -> navController.navigate(Screen.HubGames.createRoute(hubId)) },
            onNavigateToMatches = { gameId -> navController.navigate(Screen.Matches.createRoute(gameId)) },
            onNavigateToWallet = { navController.navigate(Screen.Wallet.route) },
            // Social links come from remote settings, with a default when unset or blank
            onOpenInstagram = {
                val url = settings.value["instagram_url"].orEmpty().ifBlank { "https://instagram.com/sample-profile" }
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            },
            onOpenYoutube = {
                val url = settings.value["youtube_url"].orEmpty().ifBlank { "https://youtube.com/@sample-channel" }
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            },
            onNavigateToSupport = onOpenSupport,
            onNavigateToMatchDetail = { matchId -> navController.navigate(Screen.MatchDetail.createRoute(matchId)) },
            onWatchLive = { url -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.ifBlank { "https://youtube.com/@sample-channel" }))) },
            onOpenLink = { url -> if (url.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) },
            onNavigateToAnnouncements = { navController.navigate(Screen.Announcements.route) }
        )
    }
}
