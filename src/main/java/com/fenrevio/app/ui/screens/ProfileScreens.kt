/*
 * Compose screens for the account area: the profile menu, profile details, referral sharing,
 * settings, notifications, leaderboard, offers and an embedded support chat. Most read
 * AppViewModel flows with collectAsState and start one load in a LaunchedEffect(Unit) when they
 * enter composition. ReferralScreen and SettingsScreen take plain values instead. Navigation goes
 * out through route strings or callbacks, and the support chat hosts an inflated View layout
 * inside Compose through AndroidView.
 */
package com.fenrevio.app.ui.screens

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.fenrevio.app.BuildConfig
import com.fenrevio.app.R
import com.fenrevio.app.navigation.Screen
import com.fenrevio.app.ui.components.ClashyMainTopBar
import com.fenrevio.app.ui.components.SupportIcon
import com.fenrevio.app.ui.theme.orange600
import com.fenrevio.app.ui.viewmodel.AppViewModel

/** The Profile tab: the account menu, then Leaderboard, Referral, Notifications, Settings and Log out. */
@Composable
fun ProfileScreen(viewModel: AppViewModel, onNavigate: (String) -> Unit) = ScreenScaffold("Profile") {
    // Until the user has loaded, the header shows "Player" and an empty email line.
    val user by viewModel.currentUser.collectAsState()
    Text(user?.username ?: "Player", fontWeight = FontWeight.Bold, fontSize = 20.sp)
    Text(user?.email.orEmpty())
    Card {
        ProfileMenuColumn(
            onNavigateToMyProfile = { onNavigate(Screen.MyProfile.route) },
            onNavigateToPrivacyPolicy = { onNavigate(Screen.PrivacyPolicy.route) },
            onNavigateToTermsConditions = { onNavigate(Screen.TermsConditions.route) },
            onNavigateToSupport = { onNavigate(Screen.SupportChat.route) },
        )
    }
    Card {
        // Each triple holds an icon, a label and a destination, drawn in this order. The divider
        // after every entry also separates Settings from Log out.
        listOf(
            Triple(Icons.Filled.Leaderboard, "Leaderboard", Screen.Leaderboard),
            Triple(Icons.Filled.Share, "Refer & Earn", Screen.Referral),
            Triple(Icons.Filled.Notifications, "Notifications", Screen.Notifications),
            Triple(Icons.Filled.Settings, "Settings", Screen.Settings),
        ).forEach { (icon, label, screen) ->
            ProfileMenuItem(icon, label) { onNavigate(screen.route) }
            HorizontalDivider()
        }
        // Log out does not navigate. forceLogout clears the session, and the screen change follows
        // from isLoggedIn turning false.
        ProfileMenuItem(Icons.AutoMirrored.Filled.Logout, "Log out") { viewModel.forceLogout() }
    }
}

@Composable
fun MyProfileScreen(viewModel: AppViewModel, onBack: () -> Unit) = ScreenScaffold("My Profile", onBack) {
    val user by viewModel.currentUser.collectAsState()
    // While no user is loaded only the scaffold shows. Id and winnings are turned into text, with
    // winnings truncated to whole coins.
    user?.let {
        ListCard("Username", trailing = it.username)
        ListCard("Email", trailing = it.email)
        ListCard("Player id", trailing = it.id.toString())
        ListCard("Referral code", trailing = it.referralCode)
        ListCard("Winnings", trailing = it.winnings.toInt().toString())
    }
}

@Composable
fun ReferralScreen(referralCode: String, onBack: () -> Unit) = ScreenScaffold("Refer & Earn", onBack) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    Text("Your referral code")
    // A blank code shows a dash, and both buttons below stay disabled, so an empty code is never
    // copied or shared.
    Text(referralCode.ifBlank { "—" }, fontWeight = FontWeight.ExtraBold, fontSize = 28.sp, color = orange600)
    Button(onClick = { clipboard.setText(AnnotatedString(referralCode)) }, enabled = referralCode.isNotBlank()) { Text("Copy code") }
    // Builds a plain-text send intent and wraps it in a chooser, so the user picks the target app
    // each time.
    OutlinedButton(onClick = {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Join me on Rush24 with my referral code $referralCode")
        context.startActivity(Intent.createChooser(send, "Share referral code"))
    }, enabled = referralCode.isNotBlank()) { Text("Share") }
}

@Composable
fun SettingsScreen(onBack: () -> Unit) = ScreenScaffold("Settings", onBack) {
    // Shows the build's version name, followed by the version code in brackets.
    ListCard("App version", trailing = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
}

@Composable
fun NotificationsScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val notifications by viewModel.notifications.collectAsState()
    // Keyed on Unit, so notifications load once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadNotifications() }
    ScreenScaffold("Notifications", onBack) {
        EmptyText(notifications, "No notifications")
        // Each card shows the message, then the creation time as received from the API.
        notifications.forEach { ListCard(it.title, "${it.message}\n${it.createdAt}") }
    }
}

@Composable
fun LeaderboardScreen(
    viewModel: AppViewModel,
    isInTab: Boolean,
    onBack: () -> Unit,
    onNavigateWalletTab: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    val entries by viewModel.leaderboard.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadLeaderboard() }
    // In a tab the back handler becomes null, so the scaffold gets no back action; as a pushed
    // screen it keeps onBack.
    ScreenScaffold("Leaderboard", onBack.takeUnless { isInTab }, actions = {
        IconButton(onClick = onOpenSupport) { SupportIcon() }
        IconButton(onClick = onNavigateWalletTab) { Icon(Icons.Filled.AccountBalanceWallet, contentDescription = "Wallet", tint = orange600) }
    }) {
        EmptyText(entries)
        // Winnings are truncated, so 250.9 reads "250 won".
        entries.forEach { ListCard("#${it.rank} ${it.username}", trailing = "${it.winnings.toInt()} won") }
    }
}

@Composable
fun OffersScreen(viewModel: AppViewModel, onOpenLink: (String) -> Unit, onNavigateWalletTab: () -> Unit, onOpenSupport: () -> Unit) {
    val offers by viewModel.offers.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val balance by viewModel.balance.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadOffers() }
    // The scaffold's top bar is replaced by the main bar, whose figure is deposit balance plus
    // winnings. For example, 40 plus 12.5 gives 52.5, and winnings count as 0 before the user
    // loads.
    ScreenScaffold("Offers", topBar = {
        ClashyMainTopBar(user?.username.orEmpty(), balance + (user?.winnings ?: 0.0), onSupport = onOpenSupport, onWallet = onNavigateWalletTab)
    }) {
        Text("Offers", fontWeight = FontWeight.Bold, fontSize = 20.sp)
        EmptyText(offers, "No offers right now")
        // Tapping an offer only hands its link to onOpenLink; opening it is up to the caller.
        offers.forEach { ListCard(it.title, it.description, onClick = { onOpenLink(it.link) }) }
    }
}

/** The support chat page from settings in the layout's WebView; the overlay hides once it has loaded. */
@Composable
fun SupportChatScreen(viewModel: AppViewModel, onBack: () -> Unit) = ScreenScaffold("Support", onBack, scroll = false) {
    // The URL comes from the settings map, and a missing key gives an empty string.
    val url = viewModel.settings.collectAsState().value["support_chat_url"].orEmpty()
    // AndroidView's factory runs only once per composition. Keying on the URL discards the old
    // WebView and builds a new one when the setting changes, such as when settings arrive after
    // the screen opened.
    key(url) {
        AndroidView(factory = { context ->
            LayoutInflater.from(context).inflate(R.layout.activity_support_chat, null).apply {
                // The !! makes a layout missing either view fail at once, when the screen opens.
                val overlay = findViewById<View>(R.id.loadingOverlay)!!
                findViewById<WebView>(R.id.tawkWebView)!!.apply {
                    // JavaScript and DOM storage are enabled before any page loads.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        // The overlay hides after the first page finishes loading and stays hidden
                        // after that.
                        override fun onPageFinished(view: WebView?, url: String?) {
                            overlay.visibility = View.GONE
                        }
                    }
                    // With a blank URL nothing loads, onPageFinished never runs, and the loading
                    // overlay stays visible.
                    if (url.isNotBlank()) loadUrl(url)
                }
            }
        }, modifier = Modifier.fillMaxSize())
    }
}
