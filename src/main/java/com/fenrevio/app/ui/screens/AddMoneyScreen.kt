/*
 * Shows the coin packs on offer and runs the purchase flow. On first composition it asks the view
 * model to load offers and balance, then lists each pack as a tappable card. A tap marks the pack
 * as processing and asks the view model to create a purchase. On success it opens a payment
 * WebView activity for the returned URL and order id, and hands that activity's result back to the
 * view model. When the view model reports the payment completed, the screen waits briefly, clears
 * that flag and navigates back.
 */
package com.fenrevio.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.data.model.CoinPackOffer
import com.fenrevio.app.payment.PaymentWebViewActivity
import com.fenrevio.app.ui.components.PullRefreshLayout
import com.fenrevio.app.ui.theme.orange600
import com.fenrevio.app.ui.theme.orange800
import com.fenrevio.app.ui.theme.success
import com.fenrevio.app.ui.viewmodel.AppViewModel
import com.fenrevio.app.ui.viewmodel.handlePaymentWebViewResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The view-model flows are collected as state, so the list, the error text and the cards' enabled
 * flags recompose when they change. onBack is called both by the back arrow and automatically
 * after a completed payment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddMoneyScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val coinPacks by viewModel.coinPacks.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val paymentInProgress by viewModel.paymentInProgress.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val paymentCompleted by viewModel.paymentCompleted.collectAsState()
    // Zero means no pack is being processed. startPayment and the cards' enabled flag treat only
    // values above zero as busy.
    var processingPackId by remember { mutableIntStateOf(0) }
    // Order id of the payment page that is currently open. It is the fallback when the activity
    // result carries no order_id extra, and it is cleared after the result is handled or when the
    // payment completes.
    var pendingOrderId by remember { mutableStateOf<String?>(null) }

    // The callback runs whenever PaymentWebViewActivity returns, whatever its result code, because
    // only the intent extras are read.
    val paymentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val orderId = result.data?.getStringExtra("order_id") ?: pendingOrderId ?: ""
        val status = result.data?.getStringExtra("status") ?: ""
        // A blank id skips the view-model call entirely.
        if (orderId.isNotBlank()) {
            // This runs in the screen's remembered coroutine scope, so it is cancelled if the
            // screen leaves composition.
            scope.launch { viewModel.handlePaymentWebViewResult(orderId, status) }
        }
        // Cleared even when the call was skipped, so a later result cannot fall back to a stale
        // order.
        pendingOrderId = null
    }

    // Keyed on Unit, so offers and balance load once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadWalletOffers()
        viewModel.loadBalance()
    }
    // The effect restarts whenever paymentCompleted changes. If the flag turns false during the
    // 1200 ms wait, the running effect is cancelled and onBack is not called.
    LaunchedEffect(paymentCompleted) {
        if (paymentCompleted) {
            pendingOrderId = null
            delay(1200)
            // The flag is cleared before navigating, so opening this screen again does not
            // immediately trigger this effect and pop back.
            viewModel.clearPaymentCompleted()
            onBack()
        }
    }

    // Declared inside the composable, so it reads this composition's state values and can launch
    // in its scope.
    fun startPayment(pack: CoinPackOffer) {
        // Ignore taps while loading, paying, or while another pack is being processed.
        if (isLoading || paymentInProgress || processingPackId > 0) return
        // Set at tap time, before the purchase call, so a second tap is refused, every card is
        // disabled and this one shows a spinner while the order is created.
        processingPackId = pack.id
        scope.launch {
            // Any earlier error is cleared first, so the text shown afterwards belongs only to
            // this attempt.
            viewModel.clearError()
            // The result holds a URL and order id pair. The order id is stored before the activity
            // is launched, so the result callback can fall back to it.
            viewModel.startCoinPurchase(pack.id).onSuccess { (url, orderId) ->
                pendingOrderId = orderId
                paymentLauncher.launch(PaymentWebViewActivity.intent(context, url, orderId))
                // Released on success and failure alike. The cards become enabled again unless
                // isLoading or paymentInProgress still block them.
                processingPackId = 0
            }.onFailure {
                processingPackId = 0
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Payments, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(6.dp))
                        Text("Add Coins", fontWeight = FontWeight.Bold)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
    ) { padding ->
        PullRefreshLayout(isRefreshing = isRefreshing, onRefresh = { viewModel.refreshWallet() }, modifier = Modifier.padding(padding).fillMaxSize()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Card(
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                ) {
                    Box(
                        modifier = Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(orange600, orange800, Color(0xFF7C2D12)))).padding(16.dp),
                    ) {
                        Column {
                            Text("ELITE WALLET PACKS", color = Color.White.copy(alpha = 0.9f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            Spacer(Modifier.height(6.dp))
                            Text("Watch stream, earn rewards, and unlock paid features each quick earning session gives you 5 coins, then buy more instantly in INR.", color = Color.White.copy(alpha = 0.86f), fontSize = 12.sp)
                        }
                    }
                }
                // Shown only for a non-blank message. An empty or whitespace-only error takes no
                // space.
                if (!errorMessage.isNullOrBlank()) {
                    Text(errorMessage.orEmpty(), color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keying by pack id ties each card's composition to its pack when the list
                    // reloads. LazyColumn requires keys to be unique, so duplicate ids would
                    // throw.
                    items(coinPacks, key = { it.id }) { pack ->
                        PurchaseOfferCard(
                            pack = pack,
                            isProcessing = processingPackId == pack.id,
                            enabled = !isLoading && !paymentInProgress && processingPackId <= 0,
                            onClick = { startPayment(pack) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one pack as a clickable card. A spinner replaces the icon while isProcessing is true, and
 * enabled set to false turns off clicks for the whole card.
 */
@Composable
private fun PurchaseOfferCard(
    pack: CoinPackOffer,
    isProcessing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(52.dp).clip(RoundedCornerShape(12.dp)).background(orange600.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                if (isProcessing) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = orange600, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.Payments, contentDescription = null, modifier = Modifier.size(28.dp), tint = orange600)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(pack.title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // A blank subtitle falls back to a computed label. amountInr is truncated by
                // toInt, so a price of 49.99 with 500 totalCoins shows "49 INR = 500 COINS".
                Text(pack.subtitle.ifBlank { "${pack.amountInr.toInt()} INR = ${pack.totalCoins} COINS" }, color = success, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // The bonus line appears only for a positive bonusCoins. Zero or a negative value
                // shows the UPI note instead.
                if (pack.bonusCoins > 0) {
                    Text("Includes +${pack.bonusCoins} bonus coins", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                } else {
                    Text("[ Instant UPI payment ]", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                }
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Brush.horizontalGradient(listOf(orange600, orange800)))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The same truncation applies here: a price of 99.5 is shown as 99 INR.
                Text("${pack.amountInr.toInt()} INR", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
