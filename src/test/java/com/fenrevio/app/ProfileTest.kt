/*
 * Opens the Profile tab and checks each entry: profile and policy text, the leaderboard,
 * notifications and settings, copying and sharing the referral code, the support chat WebView, and
 * log out, plus the Offers tab. openProfile returns the scenario from start so the chat test can
 * reach the activity's views. Clipboard and share checks read platform state through Robolectric
 * rather than the UI.
 */
package com.fenrevio.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTest() {
    private fun openProfile() = start("player@rush24.test").also { click("Profile") }

    @Test
    fun myProfileAndPoliciesShowTheirText() {
        openProfile()
        click("My Profile")
        waitFor("player@rush24.test")
        waitFor("PLAYER1")
        back()
        click("Privacy Policy")
        waitFor("do not sell your personal data")
        back()
        click("Terms & Conditions")
        waitFor("play fairly")
    }

    @Test
    fun leaderboardRanksByWinnings() {
        openProfile()
        click("Leaderboard")
        waitFor("#1 ace")
        waitFor("#2 player")
        // Substring matching also catches longer texts that contain #1 cheater.
        rule.onNodeWithText("#1 cheater", substring = true).assertDoesNotExist()
    }

    @Test
    fun notificationsAndSettings() {
        openProfile()
        click("Notifications")
        waitFor("Prize credited")
        waitFor("Maintenance")
        back()
        click("Settings")
        waitFor("1.0.5 (6)")
    }

    @Test
    fun referralCodeCopiesAndShares() {
        openProfile()
        click("Refer & Earn")
        click("Copy code")
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        assertEquals("PLAYER1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        click("Share")
        // Share goes through a chooser, so the started intent's action is ACTION_CHOOSER rather
        // than a send.
        val shared = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
    }

    @Test
    fun supportChatLoadsThePageFromSettings() {
        val scenario = openProfile()
        click("Customer Support")
        // Waiting for idle lets the chat screen create its views before they are looked up.
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val web = activity.findViewById<WebView>(R.id.tawkWebView)!!
            val overlay = activity.findViewById<View>(R.id.loadingOverlay)!!
            // The chat page is base plus /chat, and the overlay stays visible until the page has
            // finished loading.
            assertEquals("$base/chat", shadowOf(web).lastLoadedUrl)
            assertEquals(View.VISIBLE, overlay.visibility)
            // Calling the client's onPageFinished directly shows that the end of loading hides the
            // overlay.
            shadowOf(web).webViewClient.onPageFinished(web, "$base/chat")
            assertEquals(View.GONE, overlay.visibility)
        }
    }

    @Test
    fun logOutReturnsToLogin() {
        openProfile()
        click("Log out")
        waitFor("Welcome back")
    }

    @Test
    fun offersOpenLinksAndTheWalletBadge() {
        start("player@rush24.test")
        click("Offers")
        click("First purchase bonus")
        // First purchase bonus has no link, so nothing is started.
        assertEquals(null, nextStartedUrl())
        click("Refer a friend")
        assertEquals("https://rush24-sample.test/refer", nextStartedUrl())
        // Tapping the balance badge opens the balance screen.
        click("$1050.00")
        waitFor("Deposit balance")
    }
}
