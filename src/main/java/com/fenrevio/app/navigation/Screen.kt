package com.fenrevio.app.navigation

/** Every route of the NavHost; a route with an argument is built by [createRoute]. */
sealed class Screen(val route: String) {
    fun createRoute(arg: String) = route.substringBefore('{') + arg

    object Login : Screen("Login")
    object Register : Screen("Register")
    object TermsConditions : Screen("TermsConditions")
    object PrivacyPolicy : Screen("PrivacyPolicy")
    object Home : Screen("Home")
    object Offers : Screen("Offers")
    object Wallet : Screen("Wallet")
    object Profile : Screen("Profile")
    object Announcements : Screen("Announcements")
    object Games : Screen("Games")
    object HubGames : Screen("HubGames/{hubId}")
    object Matches : Screen("Matches/{gameId}")
    object MatchDetail : Screen("MatchDetail/{matchId}")
    object JoinMatch : Screen("JoinMatch/{matchId}")
    object MatchResultDetail : Screen("MatchResultDetail/{matchId}")
    object AddMoney : Screen("AddMoney")
    object Withdraw : Screen("Withdraw")
    object TransactionHistory : Screen("TransactionHistory")
    object Leaderboard : Screen("Leaderboard")
    object MyProfile : Screen("MyProfile")
    object Notifications : Screen("Notifications")
    object Referral : Screen("Referral")
    object Settings : Screen("Settings")
    object SupportChat : Screen("SupportChat")
}
