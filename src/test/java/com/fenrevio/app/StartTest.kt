/*
 * Checks the screen the app opens on: login when started with no email, and home with its hubs and
 * Offers tab when started with a kept session.
 */
package com.fenrevio.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun signedOutShowsLogin() {
        start()
        waitFor("Welcome back")
        rule.onNodeWithText("New here? Create an account").assertExists()
    }

    @Test
    fun keptSessionShowsHome() {
        start("player@rush24.test")
        waitFor("Game Hubs")
        waitFor("Battle Royale")
        rule.onNodeWithText("Offers").assertExists()
    }
}
