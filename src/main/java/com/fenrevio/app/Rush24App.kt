package com.fenrevio.app

import android.app.Application
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.screens.AnnouncementsScreen
import com.fenrevio.app.ui.screens.GamesScreen
import com.fenrevio.app.ui.screens.JoinMatchScreen
import com.fenrevio.app.ui.screens.PolicyScreen
import com.fenrevio.app.ui.screens.ProfileScreen
import com.fenrevio.app.ui.theme.Rush24Theme
import com.fenrevio.app.ui.viewmodel.AppViewModel

private val tabs = listOf(
    Triple(Screen.Home, "Home", Icons.Filled.Home),
    Triple(Screen.Offers, "Offers", Icons.Filled.LocalOffer),
    Triple(Screen.Wallet, "Wallet", Icons.Filled.AccountBalanceWallet),
    Triple(Screen.Profile, "Profile", Icons.Filled.Person),
)

fun navigateToJoin(navController: NavHostController, matchId: String) =
    navController.navigate(Screen.JoinMatch.createRoute(matchId))

/** The whole app: one view model, one NavHost, a bottom bar on the four tab routes. */
@Composable
fun Rush24App() = Rush24Theme {
    val context = LocalContext.current
    // Made with this app's Application: the default factory may hold an earlier one.
    val viewModel: AppViewModel = viewModel { AppViewModel(context.applicationContext as Application) }
    val navController = rememberNavController()
    val settings = viewModel.settings.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val startRoute = remember { if (isLoggedIn) Screen.Home.route else Screen.Login.route }
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    val openSupport = { navController.navigate(Screen.SupportChat.route) }
    val openTab = { tab: String ->
        navController.navigate(tab) {
            popUpTo(Screen.Home.route) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
    val back = { navController.popBackStack(); Unit }

    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (tabs.any { it.first.route == route }) NavigationBar {
                tabs.forEach { (screen, label, icon) ->
                    NavigationBarItem(
                        selected = route == screen.route,
                        onClick = { openTab(screen.route) },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(navController, startRoute, Modifier.padding(padding).consumeWindowInsets(padding)) {
            composable(Screen.Login.route) { LoginDestination(viewModel, navController)(this, it) }
            composable(Screen.Register.route) { with(RegisterRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.TermsConditions.route) {
                PolicyScreen("Terms & Conditions", settings.value["terms_conditions"].orEmpty(), back)
            }
            composable(Screen.PrivacyPolicy.route) {
                PolicyScreen("Privacy Policy", settings.value["privacy_policy"].orEmpty(), back)
            }
            composable(Screen.Home.route) { HomeRouteContent(viewModel, navController, settings, context, openSupport)(it) }
            composable(Screen.Offers.route) {
                OffersRouteContent(viewModel, context, { openTab(Screen.Wallet.route) }, openSupport)(it)
            }
            composable(Screen.Wallet.route) { with(WalletRoute(viewModel, navController, openSupport)) { invoke(it) } }
            composable(Screen.Profile.route) { ProfileScreen(viewModel) { target -> navController.navigate(target) } }
            composable(Screen.Announcements.route) { AnnouncementsScreen(viewModel, back) }
            composable(Screen.Games.route) {
                GamesScreen(viewModel, null, { gameId -> navController.navigate(Screen.Matches.createRoute(gameId)) }, back)
            }
            composable(Screen.HubGames.route) {
                GamesScreen(viewModel, it.arguments?.getString("hubId"), { gameId -> navController.navigate(Screen.Matches.createRoute(gameId)) }, back)
            }
            composable(Screen.Matches.route) { MatchesDestination(viewModel, navController)(this, it) }
            composable(Screen.MatchDetail.route) { MatchDetailDestination(viewModel, navController)(this, it) }
            composable(Screen.JoinMatch.route) { JoinMatchScreen(viewModel, it.arguments?.getString("matchId").orEmpty(), back) }
            composable(Screen.MatchResultDetail.route) { MatchResultDetailDestination(viewModel, navController)(this, it) }
            composable(Screen.AddMoney.route) { with(AddMoneyRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.Withdraw.route) { with(WithdrawRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.TransactionHistory.route) { with(TransactionHistoryRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.Leaderboard.route) {
                LeaderboardDestination(viewModel, navController, { openTab(Screen.Wallet.route) }, openSupport)(this, it)
            }
            composable(Screen.MyProfile.route) { MyProfileRouteContent(viewModel, navController)(it) }
            composable(Screen.Notifications.route) { with(NotificationsRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.Referral.route) { with(ReferralRoute(viewModel, navController)) { invoke(it) } }
            composable(Screen.Settings.route) { SettingsRouteContent(navController)(it) }
            composable(Screen.SupportChat.route) { SupportChatRouteContent(viewModel, navController)(it) }
        }
        // After the NavHost has its graph: signing in opens Home, and the end of the session (logout, ban) returns to Login, with
        // nothing left to go back to.
        LaunchedEffect(isLoggedIn) {
            val target = if (isLoggedIn) Screen.Home.route else Screen.Login.route
            if (navController.currentDestination?.route != target) {
                navController.navigate(target) { popUpTo(navController.graph.id) { inclusive = true } }
            }
        }
    }
}
