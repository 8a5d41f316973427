/*
 * Drives the signed-in home screen: banners and quick actions that open outside links, the
 * announcement list, hub and game drill-down, and My Contests with pull to refresh. Each link
 * check reads nextStartedUrl right after its own click, so assertions stay paired with the click
 * that caused them.
 */
package com.fenrevio.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun bannersAndQuickActionsOpenTheirLinks() {
        start("player@rush24.test")
        click("Weekend Squad Cup")
        assertEquals("https://rush24-sample.test/promo1", nextStartedUrl())
        click("Instagram")
        assertEquals("https://instagram.com/rush24-sample", nextStartedUrl())
        click("YouTube")
        assertEquals("https://youtube.com/@rush24-sample", nextStartedUrl())
    }

    @Test
    fun viewAllShowsEveryAnnouncement() {
        start("player@rush24.test")
        click("View all")
        waitFor("Withdrawals are processed within 24 hours.")
        waitFor("Play fair: cheaters are banned.")
    }

    @Test
    fun hubOpensItsGamesAndAGameItsMatches() {
        start("player@rush24.test")
        click("Arena")
        waitFor("Clash Arena")
        // Blaze Royale is a game of another hub, so its absence shows the hub lists only its own
        // games.
        rule.onNodeWithText("Blaze Royale").assertDoesNotExist()
        click("Clash Arena")
        waitFor("Arena High Roller #M5")
    }

    @Test
    fun myContestsOpenTheMatchAndPullRefreshes() {
        // The session's token is kept for the join below, which bypasses the UI.
        val session = signIn("player@rush24.test")
        start()
        click("Weekend Squad Cup #M3")
        waitFor("Prize Details")
        back()
        // Joined elsewhere; a pull to refresh brings it into My Contests.
        runBlocking { repo.joinMatch("M1", "PlayerOne", session.token).getOrThrow() }
        // The scrollable node is picked as the one containing Game Hubs, and a downward swipe on
        // it is the pull to refresh.
        rule.onNodeWithText("View all").performScrollTo()
        rule.onNode(hasScrollAction() and hasAnyDescendant(hasText("Game Hubs"))).performTouchInput { swipeDown() }
        waitFor("Evening Solo Battle #M1")
    }
}
