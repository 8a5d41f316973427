/*
 * Compose screens for browsing and playing matches. Each screen reads AppViewModel StateFlows
 * through collectAsState and starts its loads in a LaunchedEffect keyed on the id it shows. The
 * view model keeps one shared list or selected match for every screen, so each screen filters by
 * id or checks the id before showing data. That keeps leftovers from a previous screen hidden
 * while the new request is in flight. The path runs from games, to a game's matches, to a match's
 * details, the paid join form, or a finished match's results, with navigation left to the caller's
 * callbacks.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.data.MatchDisplay
import com.fenrevio.app.ui.theme.danger
import com.fenrevio.app.ui.theme.success
import com.fenrevio.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

@Composable
fun AnnouncementsScreen(viewModel: AppViewModel, onBack: () -> Unit) = ScreenScaffold("Announcements", onBack) {
    // This screen starts no request; it shows whatever the view model's announcements flow already
    // holds.
    val announcements by viewModel.announcements.collectAsState()
    EmptyText(announcements)
    announcements.forEach { ListCard(it.message) }
}

/** The games of one hub, or of every hub when [hubId] is null. */
@Composable
fun GamesScreen(viewModel: AppViewModel, hubId: String?, onGameClick: (String) -> Unit, onBack: () -> Unit) {
    val hubs by viewModel.gameHubs.collectAsState()
    val games by viewModel.games.collectAsState()
    // Keyed on hubId, so the load runs again when the screen is shown for another hub, but not on
    // every recomposition.
    LaunchedEffect(hubId) { viewModel.loadGames(hubId) }
    // The title is the matching hub's name. It falls back to "All Games" when hubId is null, the
    // hubs have not loaded, or no hub has that id.
    ScreenScaffold(hubs.firstOrNull { it.id == hubId }?.name ?: "All Games", onBack) {
        // Filtering again hides games from an earlier hub that stay in the shared flow until
        // loadGames answers. A null hubId keeps every game.
        val shown = games.filter { hubId == null || it.hubId == hubId }
        EmptyText(shown)
        shown.forEach { game -> ListCard(game.name, "Tap to see matches", onClick = { onGameClick(game.id) }) }
    }
}

@Composable
fun MatchesScreen(
    viewModel: AppViewModel,
    gameId: String,
    onMatchClick: (String) -> Unit,
    onJoinClick: (String) -> Unit,
    onSpectateClick: (String) -> Unit,
    onAddMoneyClick: () -> Unit,
    onBack: () -> Unit,
) {
    val matches by viewModel.matches.collectAsState()
    val balance by viewModel.balance.collectAsState()
    // Keyed on gameId, so opening another game's matches reloads the list.
    LaunchedEffect(gameId) { viewModel.loadMatches(gameId) }
    ScreenScaffold("Matches", onBack, actions = {
        TextButton(onClick = onAddMoneyClick) {
            Icon(Icons.Filled.AccountBalanceWallet, contentDescription = "Add money")
            // The balance is truncated toward zero, so 99.9 coins reads as 99.
            Text(" ${balance.toInt()}")
        }
    }) {
        // The literal id "all" shows every match. Any other id keeps only that game's matches,
        // hiding leftovers from another game in the shared flow.
        val shown = matches.filter { gameId == "all" || it.gameId == gameId }
        EmptyText(shown, "No matches yet")
        shown.forEach { match ->
            // A finished match opens its results; the others open their details.
            val finished = match.status == "completed"
            ListCard(
                MatchDisplay.eventWithId(match),
                "${MatchDisplay.scheduleLabel(match)}\n${MatchDisplay.modeSubtitle(match)}\n${match.joinedPlayers}/${match.totalPlayers} joined",
                onClick = { if (finished) onSpectateClick(match.id) else onMatchClick(match.id) },
            ) {
                // The first true branch wins. A finished match offers results, and a joined match
                // shows a badge even while upcoming. Only an upcoming, unjoined match gets Join.
                // Any other status is shown in capitals in red, e.g. "cancelled" reads
                // "CANCELLED".
                when {
                    finished -> TextButton(onClick = { onSpectateClick(match.id) }) { Text("Results") }
                    match.joined -> Text("Joined", color = success, fontWeight = FontWeight.Bold)
                    match.status == "upcoming" -> Button(onClick = { onJoinClick(match.id) }) { Text("Join") }
                    else -> Text(match.status.uppercase(), color = danger, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
fun MatchDetailScreen(
    viewModel: AppViewModel,
    matchId: String,
    onBack: () -> Unit,
    onJoin: () -> Unit,
    onViewWallet: () -> Unit,
    onAddMoney: () -> Unit,
) {
    val selected by viewModel.selectedMatch.collectAsState()
    val balance by viewModel.balance.collectAsState()
    // loadMatch launches its request without waiting, so the balance refresh runs alongside it.
    LaunchedEffect(matchId) {
        viewModel.loadMatch(matchId)
        viewModel.loadBalance()
    }
    ScreenScaffold("Match Details", onBack) {
        // A selected match with another id counts as not loaded, so the spinner shows instead of
        // the details of a previously opened match.
        val match = selected?.takeIf { it.id == matchId }
        if (match == null) {
            CircularProgressIndicator()
            // Returning early leaves only the spinner in the scaffold content.
            return@ScreenScaffold
        }
        Text(MatchDisplay.eventWithId(match), fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(MatchDisplay.scheduleLabel(match))
        // For example, 100 total and 73 joined leaves 27 slots.
        val slotsLeft = match.totalPlayers - match.joinedPlayers
        Card {
            // The fill fraction guards against a zero total: 73 of 100 gives 0.73, and a total of
            // 0 gives 0 rather than NaN or infinity.
            MatchInfoContent(match, if (match.totalPlayers > 0) match.joinedPlayers.toFloat() / match.totalPlayers else 0f, slotsLeft)
        }
        Card { PrizeDetailsContent(match.prizeDetails) }
        // Money values are truncated with toInt, so a fee of 10.75 reads as 10.
        Text("Entry fee: ${match.entryFee.toInt()} coins · Prize pool: ${match.prizePool.toInt()} · Per kill: ${match.perKill.toInt()}")
        Text("Your balance: ${balance.toInt()} coins")
        // Order matters: joined is checked before status, and the balance test applies only to an
        // upcoming match. With balance 40 and fee 50 the add-money buttons show, while balance 50
        // and fee 50 allows joining.
        when {
            match.joined -> Text("You have joined this match", color = success, fontWeight = FontWeight.Bold)
            match.status != "upcoming" -> Text("Joining is closed", color = danger)
            balance < match.entryFee -> {
                Text("Not enough coins to join", color = danger)
                Row {
                    Button(onClick = onAddMoney) { Text("Add Money") }
                    Spacer(Modifier.width(12.dp))
                    OutlinedButton(onClick = onViewWallet) { Text("View Wallet") }
                }
            }
            else -> Button(onClick = onJoin) { Text("Join for ${match.entryFee.toInt()} coins") }
        }
    }
}

/** The in-game name for a match; the API takes the entry fee and adds the player. */
@Composable
fun JoinMatchScreen(viewModel: AppViewModel, matchId: String, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The name, error and busy flag survive recomposition but are reset when the screen leaves
    // composition.
    var name by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    ScreenScaffold("Join Match", onBack) {
        Text("Enter the name you play under in match #$matchId.")
        FormField("In-game name", name, { name = it })
        ErrorText(error)
        // From the click until the call finishes, busy disables the button, so a second tap cannot
        // start a second paid join.
        Button(onClick = {
            busy = true
            scope.launch {
                // On success a toast confirms and the screen closes; on failure the API's message
                // is shown above the button.
                viewModel.joinMatch(matchId, name)
                    .onSuccess {
                        viewModel.showAppToast("Joined match #$matchId")
                        onBack()
                    }
                    .onFailure { error = it.message }
                // Reached after either outcome, so the button is enabled again for a retry.
                busy = false
            }
        }, enabled = !busy) { Text("Confirm & Pay Entry") }
    }
}

@Composable
fun MatchResultDetailScreen(viewModel: AppViewModel, matchId: String, onBack: () -> Unit) {
    val results by viewModel.results.collectAsState()
    val match by viewModel.selectedMatch.collectAsState()
    // Both loads launch without waiting for each other. The header appears once the selected match
    // has this id.
    LaunchedEffect(matchId) {
        viewModel.loadMatch(matchId)
        viewModel.loadResults(matchId)
    }
    ScreenScaffold("Match Results", onBack) {
        match?.takeIf { it.id == matchId }?.let { Text(MatchDisplay.eventWithId(it), fontWeight = FontWeight.Bold, fontSize = 18.sp) }
        EmptyText(results, "No results yet")
        // Each row reads like "#1 name", with kills below and the prize truncated to whole coins.
        results.forEach { ListCard("#${it.rank} ${it.player}", "Kills: ${it.kills}", "${it.prize.toInt()} coins") }
    }
}
