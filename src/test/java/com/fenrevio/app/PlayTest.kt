/*
 * Walks the match flow: details and prize lists, the join form with its name check and entry fee,
 * refusals for full matches and too few coins, and the results of a finished match. Most tests
 * reach the matches through Battle Royale, then Blaze Royale, via openMatchesOfBlazeRoyale.
 */
package com.fenrevio.app

import org.junit.Test

class PlayTest : AppTest() {
    private fun openMatchesOfBlazeRoyale() {
        start("player@rush24.test")
        click("Battle Royale")
        click("Blaze Royale")
    }

    @Test
    fun matchDetailShowsInfoAndPrizes() {
        openMatchesOfBlazeRoyale()
        click("Evening Solo Battle #M1")
        waitFor("38 spots left")
        waitFor("1st: 250 coins")
        waitFor("Join for 20 coins")
    }

    @Test
    fun joinRefusesAnEmptyNameThenPaysTheFeeAndListsTheContest() {
        openMatchesOfBlazeRoyale()
        // This Join belongs to M1, as the final wait for Evening Solo Battle #M1 shows.
        click("Join")
        click("Confirm & Pay Entry")
        waitFor("In-game name is required")
        type("In-game name", "PlayerOne")
        click("Confirm & Pay Entry")
        waitFor("Joined")
        back()
        back()
        waitFor("Evening Solo Battle #M1")
    }

    @Test
    fun joinOfAFullMatchIsRefused() {
        openMatchesOfBlazeRoyale()
        click("Duo Showdown #M2")
        waitFor("Match full")
        // A full match still offers its join button; the refusal comes from the join request, not
        // from the detail screen.
        click("Join for 10 coins")
        type("In-game name", "PlayerOne")
        click("Confirm & Pay Entry")
        waitFor("Match is full")
    }

    @Test
    fun tooFewCoinsOffersAddMoney() {
        start("player@rush24.test")
        click("Arena")
        click("Clash Arena")
        click("Arena High Roller #M5")
        // The player's coins don't cover M5's fee, so Add Money is offered in place of joining.
        waitFor("Not enough coins to join")
        click("Add Money")
        waitFor("Add Coins")
    }

    @Test
    fun finishedMatchShowsItsResults() {
        openMatchesOfBlazeRoyale()
        click("Results")
        waitFor("#1 AceShot")
        waitFor("Kills: 9")
        waitFor("236 coins")
    }
}
