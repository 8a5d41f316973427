/*
 * Builds the home screen with Jetpack Compose. HomeScreen collects the view model's flows for
 * user, balance, game hubs, contests, banners, announcements and the refresh flag. It also runs
 * the announcement ticker and a content-ready flag, then passes everything to HomeScreenContent
 * inside HomeRefreshLayout. HomeScreenContent lays out the ticker, the banner strip, the quick
 * actions, the hub list and MyContestsSection, which draws each match with MyContestCard. No
 * screen change happens here: each tap calls one of the lambdas given to HomeScreen. tickerIndex
 * and homeContentReady are remembered in HomeScreen, and showAllContests in HomeScreenContent.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.TextButton
import coil.compose.AsyncImage
import com.fenrevio.app.data.model.Announcement
import com.fenrevio.app.data.model.GameHub
import com.fenrevio.app.data.model.HomeBanner
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenrevio.app.data.MatchDisplay
import com.fenrevio.app.data.model.Match
import com.fenrevio.app.ui.components.ClashyMainTopBar
import com.fenrevio.app.ui.components.HomeRefreshLayout
import com.fenrevio.app.ui.theme.gray700
import com.fenrevio.app.ui.theme.gray900
import com.fenrevio.app.ui.theme.orange200
import com.fenrevio.app.ui.theme.orange300
import com.fenrevio.app.ui.theme.orange50
import com.fenrevio.app.ui.theme.orange600
import com.fenrevio.app.ui.viewmodel.AppViewModel

import kotlinx.coroutines.delay

/**
 * Owns the screen's state and decides when the loading indicator shows. The indicator is on while
 * a refresh runs, or until the effect below sees a user, a game hub or a banner.
 */
@Composable
fun HomeScreen(
    viewModel: AppViewModel,
    onNavigateToGames: () -> Unit,
    onNavigateToHub: (String) -> Unit,
    onNavigateToMatches: (String) -> Unit,
    onNavigateToWallet: () -> Unit,
    onOpenInstagram: () -> Unit,
    onOpenYoutube: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToMatchDetail: (String) -> Unit,
    onWatchLive: (String) -> Unit,
    onOpenLink: (String) -> Unit,
    onNavigateToAnnouncements: () -> Unit,
) {
    // collectAsState turns each flow into Compose state, so a new emission recomposes the parts of
    // the screen that read it.
    val user by viewModel.currentUser.collectAsState()
    val gameHubs by viewModel.gameHubs.collectAsState()
    val myContests by viewModel.myContests.collectAsState()

    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val banners by viewModel.homeBanners.collectAsState()
    val announcements by viewModel.announcements.collectAsState()

    // Position of the announcement currently shown in the ticker; remember keeps it across
    // recompositions.
    var tickerIndex by remember { mutableIntStateOf(0) }
    // Keyed on the list size, so a change in the count cancels the running loop and starts again
    // from 0. With three announcements the index goes 0, 1, 2, 0 every 4.5 seconds. With zero or
    // one announcement the effect returns and the index stays 0.
    LaunchedEffect(announcements.size) {
        tickerIndex = 0
        if (announcements.size <= 1) return@LaunchedEffect
        while (true) {
            // The loop ends only when its coroutine is cancelled: when the size changes or the
            // screen leaves composition.
            delay(4500)
            tickerIndex = (tickerIndex + 1) % announcements.size
        }
    }

    // This initial value is computed once, at first composition, from the values collected at that
    // moment; later changes come only from the effect below and from onRefresh.
    var homeContentReady by remember {
        mutableStateOf(
            gameHubs.isNotEmpty() ||
                banners.isNotEmpty() ||
                user != null,
        )
    }
    // Limits the automatic refresh to one per remembered lifetime of this screen.
    var autoRetryDone by remember { mutableStateOf(false) }

    // Re-runs whenever the refresh flag, hubs, user or banners change. A refresh in progress
    // clears the ready flag, and any loaded data sets it. If nothing is loaded and no retry has
    // run, one refresh is started. If that refresh also ends with no data, the third branch is
    // skipped, so homeContentReady stays false and isLoading stays true.
    LaunchedEffect(isRefreshing, gameHubs, user, banners) {
        if (isRefreshing) {
            homeContentReady = false
        } else if (user != null || gameHubs.isNotEmpty() || banners.isNotEmpty()) {
            homeContentReady = true
        } else if (!isRefreshing && gameHubs.isEmpty() && !autoRetryDone) {
            autoRetryDone = true
            viewModel.refreshGamesAndMatches()
        }
    }

    // Content handles its own insets; Scaffold adds no padding of its own.
    val scaffoldInsets = WindowInsets(0, 0, 0, 0)

    // Zero insets mean innerPadding carries only the top bar's height.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = scaffoldInsets,
        topBar = {
            val topBarUser by viewModel.currentUser.collectAsState()
            val topBarBalance by viewModel.balance.collectAsState()
            ClashyMainTopBar(
                username = topBarUser?.username ?: "Player",
                totalCoins = topBarBalance + (topBarUser?.winnings ?: 0.0),
                onSupport = onNavigateToSupport,
                onWallet = onNavigateToWallet,
            )
        },
    ) { innerPadding ->
        HomeRefreshLayout(
            isRefreshing = isRefreshing,
            onRefresh = {
                homeContentReady = false
                viewModel.refreshGamesAndMatches()
            },
            isLoading = isRefreshing || !homeContentReady,
            modifier = Modifier.padding(innerPadding),
        ) {
            // Arguments are positional and must follow HomeScreenContent's parameter order.
            // Several callbacks share a type, such as onNavigateToHub and onNavigateToMatchDetail,
            // both (String) -> Unit, so swapping them would still compile.
            HomeScreenContent(
                onNavigateToAnnouncements, onOpenLink, onNavigateToHub, viewModel, onNavigateToMatchDetail,
                announcements, tickerIndex, banners, onNavigateToWallet, onOpenInstagram,
                onOpenYoutube, onNavigateToSupport, gameHubs, myContests, isRefreshing,
            )
        }
    }
}

/**
 * The whole column, tile plus caption, is the click target. The label is also used as the icon's
 * content description.
 */
@Composable
private fun QuickActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // shadow is applied before clip, so the shadow is drawn around the rounded tile instead of
        // being cut off by the clip.
        Box(
            modifier = Modifier
                .size(56.dp)
                .shadow(4.dp, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .background(orange600),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = Color.White,
                modifier = Modifier.size(26.dp),
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Draws a header row, then either an empty-state card or one MyContestCard per match in list
 * order. Which matches arrive, all or the first three, is decided by the caller.
 */
@Composable
private fun MyContestsSection(
    matches: List<Match>,
    isLoading: Boolean,
    onSeeAll: () -> Unit,
    onMatchClick: (String) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(orange600),
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the title column take the spare width, which pushes the arrow button to
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "My Contests",
                fontWeight = FontWeight.Bold,
                fontSize = 17.sp,
                color = gray900,
            )
            Text(
                "Your latest tournaments",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // HomeScreenContent passes isRefreshing as isLoading, so the expand/collapse arrow is
        // disabled during a refresh.
        IconButton(onClick = onSeeAll, enabled = !isLoading) {
            Icon(
                Icons.Default.ArrowForward,
                contentDescription = "See all",
                tint = gray900,
            )
        }
    }
    Spacer(Modifier.height(12.dp))

    // Shown when the list passed in is empty. It has no click target, so it leads nowhere.
    if (matches.isEmpty()) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, orange200),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    Icons.Default.EmojiEvents,
                    contentDescription = null,
                    tint = orange300,
                    modifier = Modifier.size(36.dp),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "No contests joined yet",
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    color = gray900,
                )
                Text(
                    "Join a tournament to see it here",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    } else {
        // A 10dp spacer follows every card, including the last one.
        matches.forEach { match ->
            MyContestCard(match, onClick = { onMatchClick(match.id) })
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Each card shows the event label, a status badge, the game name, the schedule and the mode line.
 * The text for each comes from MatchDisplay, match.gameName and match.status.
 */
@Composable
private fun MyContestCard(
    match: Match,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, orange200),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) with one line and an ellipsis lets a long title shrink, so the status
                // badge keeps its room.
                Text(
                    MatchDisplay.eventWithId(match),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = gray900,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = orange50,
                    border = BorderStroke(1.dp, orange200),
                ) {
                    // Matching is exact and case-sensitive. "live" shows LIVE in red and
                    // "completed" shows ENDED. Any other status, including an unexpected spelling
                    // such as "Live", shows OPEN in orange.
                    Text(
                        when (match.status) {
                            "live" -> "LIVE"
                            "completed" -> "ENDED"
                            else -> "OPEN"
                        },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = if (match.status == "live") Color.Red else orange600,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            Text(
                match.gameName,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                MatchDisplay.scheduleLabel(match),
                fontSize = 12.sp,
                color = gray700,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                MatchDisplay.modeSubtitle(match),
                fontSize = 12.sp,
                color = orange600,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/** Ticker, banners, quick actions, game hubs and My Contests, scrolling inside the refresh layout. */
@Composable
fun HomeScreenContent(
    onNavigateToAnnouncements: () -> Unit,
    onOpenLink: (String) -> Unit,
    onNavigateToHub: (String) -> Unit,
    viewModel: AppViewModel,
    onNavigateToMatchDetail: (String) -> Unit,
    announcements: List<Announcement>,
    tickerIndex: Int,
    banners: List<HomeBanner>,
    onNavigateToWallet: () -> Unit,
    onOpenInstagram: () -> Unit,
    onOpenYoutube: () -> Unit,
    onNavigateToSupport: () -> Unit,
    gameHubs: List<GameHub>,
    myContests: List<Match>,
    isRefreshing: Boolean,
) {
    // My Contests shows the latest three until "See all" opens the whole list.
    var showAllContests by remember { mutableStateOf(false) }
    // verticalScroll comes before padding, so the 16dp padding scrolls with the content. spacedBy
    // puts 14dp between each section.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // getOrNull hides the ticker when the list is empty or the index is out of range. For
        // example, with index 2 and a list that shrinks to two items, nothing shows until the
        // effect in HomeScreen resets the index to 0.
        announcements.getOrNull(tickerIndex)?.let { announcement ->
            Card(colors = CardDefaults.cardColors(containerColor = orange50), border = BorderStroke(1.dp, orange200)) {
                Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Campaign, contentDescription = null, tint = orange600)
                    Text(announcement.message, Modifier.weight(1f).padding(8.dp), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    TextButton(onClick = onNavigateToAnnouncements) { Text("View all") }
                }
            }
        }
        // Each banner is a fixed 280 by 120dp card. The row scrolls sideways when the cards are
        // wider than the screen.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            banners.forEach { banner ->
                Card(
                    onClick = { onOpenLink(banner.link) },
                    modifier = Modifier.width(280.dp).height(120.dp),
                    colors = CardDefaults.cardColors(containerColor = orange600),
                ) {
                    Box(Modifier.fillMaxSize()) {
                        // A blank imageUrl skips the image and leaves the orange container. The
                        // title is drawn after the image, so it sits on top of it.
                        if (banner.imageUrl.isNotBlank()) AsyncImage(banner.imageUrl, banner.title, Modifier.fillMaxSize())
                        Text(banner.title, Modifier.align(Alignment.BottomStart).padding(12.dp), Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        // SpaceEvenly spreads the four buttons with equal gaps, including before the first and
        // after the last.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            QuickActionButton(Icons.Default.AccountBalanceWallet, "Wallet", onNavigateToWallet)
            QuickActionButton(Icons.Default.CameraAlt, "Instagram", onOpenInstagram)
            QuickActionButton(Icons.Default.PlayCircle, "YouTube", onOpenYoutube)
            QuickActionButton(Icons.Default.Headset, "Support", onNavigateToSupport)
        }
        Text("Game Hubs", fontWeight = FontWeight.Bold, fontSize = 17.sp, color = gray900)
        // One entry per hub, in list order; the hub's id goes to onNavigateToHub.
        gameHubs.forEach { hub -> ListCard(hub.name, "Tap to see its games", onClick = { onNavigateToHub(hub.id) }) }
        // take(3) keeps the first three in list order, or fewer if the list is shorter. Each tap
        // flips the flag, so the arrow expands and also collapses. For example, with five
        // contests: 3 shown, one tap shows 5, another tap shows 3.
        MyContestsSection(
            if (showAllContests) myContests else myContests.take(3),
            isRefreshing,
            onSeeAll = { showAllContests = !showAllContests },
            onMatchClick = onNavigateToMatchDetail,
        )
    }
}
