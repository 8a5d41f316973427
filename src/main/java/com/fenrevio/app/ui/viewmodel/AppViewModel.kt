/*
 * Holds all signed-in app state as StateFlows that the Compose screens collect, and turns user
 * actions into AppRepository calls run in viewModelScope. The session token and user id persist in
 * the "session" shared preferences: they are read at construction, written on sign-in and cleared
 * on logout. Every authenticated request reads the current token from _authToken. Fire-and-forget
 * loads go through load, which stores a result in its flow or a failure message in errorMessage.
 * Suspend calls such as joinMatch and withdraw update wallet state first, then return their Result
 * so the calling screen can react.
 */
package com.fenrevio.app.ui.viewmodel

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenrevio.app.data.model.Announcement
import com.fenrevio.app.data.model.AppNotification
import com.fenrevio.app.data.model.CoinPackOffer
import com.fenrevio.app.data.model.Game
import com.fenrevio.app.data.model.GameHub
import com.fenrevio.app.data.model.HomeBanner
import com.fenrevio.app.data.model.LeaderboardEntry
import com.fenrevio.app.data.model.Match
import com.fenrevio.app.data.model.MatchResult
import com.fenrevio.app.data.model.Offer
import com.fenrevio.app.data.model.Transaction
import com.fenrevio.app.data.model.User
import com.fenrevio.app.data.repository.AppRepository
import com.fenrevio.app.payment.PaymentWebViewActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The app's one view model: session, home, play, money and the lists, over [AppRepository]. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * One repository for the whole view model, built with its default arguments.
     */
    internal val repo = AppRepository()
    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)
    /**
     * Zero when no id was stored. It is passed with the token when the home profile loads.
     */
    private var userId = prefs.getInt("user_id", 0)
    /**
     * Zero until a sign-in happens in this process, so a session restored from preferences is
     * never inside isInAuthGracePeriod's window. After signing in at time t, the check holds until
     * t plus 2999 ms.
     */
    private var signedInAt = 0L

    /**
     * Restored from preferences so a kept session survives restarts; null means signed out.
     */
    internal val _authToken = MutableStateFlow(prefs.getString("token", null))
    /**
     * Derived once at construction; afterwards sign-in and logout set it directly.
     */
    internal val _isLoggedIn = MutableStateFlow(_authToken.value != null)
    val isLoggedIn = _isLoggedIn.asStateFlow()
    internal val _currentUser = MutableStateFlow<User?>(null)
    val currentUser = _currentUser.asStateFlow()
    private val _balance = MutableStateFlow(0.0)
    val balance = _balance.asStateFlow()
    /**
     * Raised around the login or register call in signIn.
     */
    internal val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()
    /**
     * Raised while refreshGamesAndMatches or refreshWallet runs.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()
    /**
     * Holds the latest failure message from sign-in, a load or createOrder until clearError runs.
     * A later failure overwrites it.
     */
    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()
    /**
     * Server settings as string pairs; SupportChatScreen reads its chat URL from here.
     */
    private val _settings = MutableStateFlow<Map<String, String>>(emptyMap())
    val settings = _settings.asStateFlow()

    internal val _announcements = MutableStateFlow<List<Announcement>>(emptyList())
    val announcements = _announcements.asStateFlow()
    internal val _homeBanners = MutableStateFlow<List<HomeBanner>>(emptyList())
    val homeBanners = _homeBanners.asStateFlow()
    internal val _myContests = MutableStateFlow<List<Match>>(emptyList())
    val myContests = _myContests.asStateFlow()
    private val _gameHubs = MutableStateFlow<List<GameHub>>(emptyList())
    val gameHubs = _gameHubs.asStateFlow()
    private val _games = MutableStateFlow<List<Game>>(emptyList())
    val games = _games.asStateFlow()
    private val _matches = MutableStateFlow<List<Match>>(emptyList())
    val matches = _matches.asStateFlow()
    /**
     * Shared by the detail and results screens, which compare its id with their own before showing
     * it.
     */
    private val _selectedMatch = MutableStateFlow<Match?>(null)
    val selectedMatch = _selectedMatch.asStateFlow()
    private val _results = MutableStateFlow<List<MatchResult>>(emptyList())
    val results = _results.asStateFlow()

    private val _coinPacks = MutableStateFlow<List<CoinPackOffer>>(emptyList())
    val coinPacks = _coinPacks.asStateFlow()
    /**
     * Set to true once createOrder succeeds.
     */
    internal val _paymentInProgress = MutableStateFlow(false)
    val paymentInProgress = _paymentInProgress.asStateFlow()
    internal val _paymentCompleted = MutableStateFlow(false)
    val paymentCompleted = _paymentCompleted.asStateFlow()
    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions = _transactions.asStateFlow()
    private val _leaderboard = MutableStateFlow<List<LeaderboardEntry>>(emptyList())
    val leaderboard = _leaderboard.asStateFlow()
    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications = _notifications.asStateFlow()
    private val _offers = MutableStateFlow<List<Offer>>(emptyList())
    val offers = _offers.asStateFlow()

    init {
        // The warm-up of settings, banners and announcements runs whether or not a session exists.
        viewModelScope.launch { warmUpHomeBeforeSplashEnd() }
        // Home data refreshes at start only when a token was restored.
        if (_isLoggedIn.value) refreshGamesAndMatches()
    }

    // ── Session ──────────────────────────────────────────────────────────────────

    fun login(email: String, password: String) = signIn { repo.login(email.trim(), password) }

    /**
     * Username and email are trimmed but the password is not, as in login.
     */
    fun register(username: String, email: String, password: String) =
        signIn { repo.register(username.trim(), email.trim(), password) }

    /**
     * Flags loading, clears the old error, runs the given repository call, and on success persists
     * and publishes the session before refreshing home data.
     */
    private fun signIn(call: suspend () -> Result<AppRepository.Session>) = viewModelScope.launch {
        _isLoading.value = true
        _errorMessage.value = null
        call().onSuccess { session ->
            prefs.edit().putString("token", session.token).putInt("user_id", session.userId).apply()
            userId = session.userId
            // Starts the short window in which isInAuthGracePeriod is true.
            signedInAt = System.currentTimeMillis()
            _authToken.value = session.token
            _isLoggedIn.value = true
            // Launches its own coroutine, so sign-in does not wait for home data.
            refreshGamesAndMatches()
        }.onFailure { _errorMessage.value = it.message }
        // Runs after success or failure, so the loading flag is cleared on either outcome.
        _isLoading.value = false
    }

    /** Clears the kept session and every signed-in state; Rush24App then shows Login. */
    fun forceLogout() {
        // Removes the stored token and user id, so the next start is signed out.
        prefs.edit().clear().apply()
        userId = 0
        _authToken.value = null
        _currentUser.value = null
        _balance.value = 0.0
        _myContests.value = emptyList()
        _transactions.value = emptyList()
        // Games, matches, settings and the other lists keep their values; only the user-specific
        // flows above are reset. isLoggedIn flips last.
        _isLoggedIn.value = false
    }

    /** A few seconds after signing in, during which stale requests do not sign the user out. */
    fun isInAuthGracePeriod() = System.currentTimeMillis() - signedInAt < 3_000

    /**
     * Ban checks apply only while signed in.
     */
    fun shouldEnforceBanChecks() = _isLoggedIn.value

    /**
     * Uses the application context, so the toast can still show after the calling screen has
     * closed, as after a join or a withdrawal.
     */
    fun showAppToast(message: String) = Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show()

    // ── Home ─────────────────────────────────────────────────────────────────────

    fun refreshGamesAndMatches() = viewModelScope.launch {
        // isRefreshing is raised for the whole sequence and dropped after the game hubs call
        // returns.
        _isRefreshing.value = true
        loadHomeContentBlocks(viewModelScope)
        // Profile, wallet and contests need a token. Without one, only the content blocks and the
        // game hubs load.
        _authToken.value?.let { token ->
            loadHomeProfile(userId, token)
            // Wallet and contests additionally require isLoggedIn to be true at this point.
            if (_isLoggedIn.value) {
                loadHomeWallet(token)
                loadHomeContests(token)
            }
        }
        loadGameHubs()
        _isRefreshing.value = false
    }

    suspend fun fetchGameHubsWithRetry() {
        // Up to three attempts, returning at the first success. After failed attempts it waits 1
        // s, then 2 s, then 3 s. Failures leave the previous hubs in place.
        repeat(3) { attempt ->
            if (repo.getGameHubs().onSuccess { _gameHubs.value = it }.isSuccess) return
            delay(1000L * (attempt + 1))
        }
    }

    fun prefetchBannerImages(banners: List<HomeBanner>) {
        // Blank URLs are dropped and duplicates are fetched once: banners with images a, a and ""
        // prefetch only a.
        val urls = banners.map { it.imageUrl }.filter { it.isNotBlank() }.distinct()
        // No coroutine starts when there is nothing to prefetch.
        if (urls.isNotEmpty()) viewModelScope.launch { prefetchImages(this, urls, getApplication()) }
    }

    suspend fun fetchSettings() {
        // A failure leaves the previous settings in place and is not reported.
        repo.getSettings().onSuccess { _settings.value = it }
    }

    suspend fun warmUpHomeBeforeSplashEnd() {
        // Settings load first, then banners, then announcements, one after another.
        fetchSettings()
        loadEssentialBanners()
        loadEssentialAnnouncements()
    }

    // ── Play ─────────────────────────────────────────────────────────────────────

    private fun <T> load(target: MutableStateFlow<T>, call: suspend () -> Result<T>) = viewModelScope.launch {
        // On failure the target keeps its old value, so screens go on showing earlier data
        // alongside the error.
        call().onSuccess { target.value = it }.onFailure { _errorMessage.value = it.message }
    }

    fun loadGames(hubId: String?) = load(_games) { repo.getGames(hubId) }

    /**
     * The token may be null here and is passed as it is.
     */
    fun loadMatches(gameId: String) = load(_matches) { repo.getMatches(gameId, _authToken.value) }

    fun loadMatch(matchId: String) = load(_selectedMatch) { repo.getMatch(matchId, _authToken.value) }

    fun loadResults(matchId: String) = load(_results) { repo.getResults(matchId) }

    /** Pays the entry fee; on success the wallet and My Contests are refreshed. */
    suspend fun joinMatch(matchId: String, ingameName: String): Result<AppRepository.WalletSnapshot> {
        // A missing token is sent as an empty string.
        val token = _authToken.value.orEmpty()
        // On success the snapshot's balance and winnings are applied and My Contests reloads
        // before the Result returns to the screen.
        return repo.joinMatch(matchId, ingameName.trim(), token).onSuccess {
            applyWalletSnapshot(it.balance, it.winnings)
            loadHomeContests(token)
        }
    }

    // ── Money ────────────────────────────────────────────────────────────────────

    fun applyWalletSnapshot(balance: Double, winnings: Double) {
        _balance.value = balance
        // Winnings are written only when a user is loaded; with no user the value is dropped.
        _currentUser.update { it?.copy(winnings = winnings) }
    }

    suspend fun loadBalance() {
        // Does nothing when there is no token.
        _authToken.value?.let { loadHomeWallet(it) }
    }

    suspend fun loadWalletOffers() {
        repo.getCoinPacks().onSuccess { _coinPacks.value = it }
    }

    fun refreshWallet() = viewModelScope.launch {
        // Balance and coin packs load one after the other before the refresh flag drops.
        _isRefreshing.value = true
        loadBalance()
        loadWalletOffers()
        _isRefreshing.value = false
    }

    /** Creates the order whose payment page PaymentWebViewActivity opens. */
    suspend fun createOrder(packId: Int) = repo.createOrder(packId, _authToken.value.orEmpty())
        .onSuccess { _paymentInProgress.value = true }
        .onFailure { _errorMessage.value = it.message }

    /**
     * The same call as createOrder, so it also sets paymentInProgress on success.
     */
    suspend fun startCoinPurchase(packId: Int) = createOrder(packId)

    /**
     * Builds the activity intent from the order's payment URL and order id.
     */
    fun buildPaymentIntent(context: Context, order: AppRepository.PaymentOrder) =
        PaymentWebViewActivity.intent(context, order.paymentUrl, order.orderId)

    fun clearPaymentCompleted() {
        _paymentCompleted.value = false
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun setUiError(message: String) {
        _errorMessage.value = message
    }

    suspend fun withdraw(amount: Double, upiId: String) =
        repo.withdraw(amount, upiId.trim(), _authToken.value.orEmpty()).onSuccess {
            applyWalletSnapshot(it.balance, it.winnings)
            loadTransactions()
        }

    suspend fun loadTransactions() {
        // Does nothing without a token. A failure keeps the old list and sets no error.
        _authToken.value?.let { token -> repo.getTransactions(token).onSuccess { _transactions.value = it } }
    }

    // ── Lists ────────────────────────────────────────────────────────────────────

    fun loadLeaderboard() = load(_leaderboard) { repo.getLeaderboard() }

    /**
     * Unlike the other list loads, this one sends the token, or an empty string when there is
     * none.
     */
    fun loadNotifications() = load(_notifications) { repo.getNotifications(_authToken.value.orEmpty()) }

    fun loadOffers() = load(_offers) { repo.getOffers() }
}
