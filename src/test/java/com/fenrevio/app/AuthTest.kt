/*
 * Covers sign-in, registration and the banned-account path through the login and register screens,
 * asserting only on visible texts and toasts. Every test calls start before any click, type or
 * wait. The banned case passes an email to start so the app opens already signed in, and then must
 * be sent back to login.
 */
package com.fenrevio.app

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class AuthTest : AppTest() {
    @Test
    fun loginRefusesEmptyFieldAndWrongPasswordThenOpensHome() {
        start()
        click("Login")
        waitFor("Email and password are required")
        // Only the password is wrong here, so this failure comes from the credential check rather
        // than the empty-field rule.
        type("Email", "player@rush24.test")
        type("Password", "wrong")
        click("Login")
        waitFor("Invalid email or password")
        type("Password", "secret123")
        click("Login")
        waitFor("Battle Royale")
    }

    @Test
    fun registerShowsTermsAndPrivacyThenSignsIn() {
        start()
        click("New here? Create an account")
        click("Terms & Conditions")
        waitFor("play fairly")
        back()
        click("Privacy Policy")
        waitFor("do not sell your personal data")
        back()
        type("Username", "newbie")
        type("Email", "newbie@rush24.test")
        type("Password", "pw12345")
        click("Register")
        waitFor("Battle Royale")
        waitFor("newbie")
    }

    @Test
    fun registerLinksBackToLogin() {
        start()
        click("New here? Create an account")
        click("Already have an account? Login")
        waitFor("Welcome back")
    }

    @Test
    fun bannedAccountIsToldWhyAndSignedOut() {
        start("banned@rush24.test")
        waitUntil { toast() == "Cheating detected in match M3" }
        waitFor("Welcome back")
        // No Game Hubs node proves the home screen was taken away, not just covered by the login
        // screen.
        rule.onNodeWithText("Game Hubs").assertDoesNotExist()
    }
}
