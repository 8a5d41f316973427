/*
 * Shows the purchasable coin packs as cards, each with its price and a recharge button, followed
 * by an optional error card and a progress bar. The caller owns the state: the screen reads the
 * pack list, the loading and payment flags and the error message, and writes the processing pack
 * id and pending order id. A button tap runs in the caller's scope: it marks the pack as
 * processing, awaits viewModel.createOrder, and on success stores the order id and starts the
 * payment activity through the launcher; on failure it resets the marker and reports the error
 * through the view model. PriceFormatter and toCoinsLabel turn paise and coin counts into display
 * text.
 */
package com.fenrevio.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.data.model.CoinPackOffer
import com.fenrevio.app.ui.theme.danger
import com.fenrevio.app.ui.theme.orange600
import com.fenrevio.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
internal fun AddMoneyContent(
    coinPacks: State<List<CoinPackOffer>>,
    isLoading: State<Boolean>,
    paymentInProgress: State<Boolean>,
    scope: CoroutineScope,
    viewModel: AppViewModel,
    context: Context,
    paymentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    processingPackId: MutableIntState,
    pendingOrderId: MutableState<String>,
    errorMessage: State<String?>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "OFFERS",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // weight(1f) gives the list all height left in the column, so the error card and progress
        // bar below it stay visible and the list scrolls inside the bordered box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .border(1.dp, orange600.copy(alpha = 0.35f), RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.95f), RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomStart = 0.dp, bottomEnd = 0.dp))
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val packs = coinPacks.value
                // Keys are pack ids, so each id must be unique in the list, because LazyColumn
                // rejects duplicate keys; keying by id also keeps each card's remembered pulse
                // state with its pack when the list reorders.
                items(count = packs.size, key = { packs[it].id }) { index ->
                    val pack = packs[index]
                    // The price comes from the offer's amountPaise first, then from coinPriceMap,
                    // then 0. For example, a null amountPaise with no map entry gives 0, which
                    // shows "Price unavailable" and disables the button.
                    val payable = pack.amountPaise ?: coinPriceMap[pack.id] ?: 0
                    // A value of 0 in processingPackId means no pack is being processed, so this
                    // stays false for every card unless a pack id has been written there.
                    val isProcessing = processingPackId.intValue == pack.id
                    // Keyed by pack id, so a slot that starts showing a different pack begins
                    // again at 0 instead of inheriting the old card's value.
                    var pulse by remember(pack.id) { mutableFloatStateOf(0f) }
                    // Periodically pulses the pack card
                    LaunchedEffect(pack.id, payable) {
                        while (true) {
                            // Each cycle lasts about 2480 ms: 2000 ms at rest, then 480 ms with
                            // pulse at 1.
                            delay(2000)
                            pulse = 1f
                            delay(480)
                            pulse = 0f
                        }
                    }
                    val tilt by remember(pack.id) { mutableFloatStateOf(0f) }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .graphicsLayer {
                                // Rotation is applied only during a pulse, and the card returns to
                                // 0 degrees at rest.
                                rotationZ = if (pulse == 1f) tilt else 0f
                                // With pulse at 1, the card scales to 1.018 on both axes, about
                                // 1.8% larger. At 0 it is drawn at normal size.
                                scaleX = 1f + (pulse * 0.018f)
                                scaleY = 1f + (pulse * 0.018f)
                            }
                            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(18.dp)),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.92f)
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = if (pack.is_first_purchase) "FIRST PACK" else "BONUS",
                                    color = orange600,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    text = "${pack.totalCoins.toCoinsLabel()} coins",
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                                Spacer(modifier = Modifier.height(2.dp))
                                Text(
                                    text = "Coins Pack",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Spacer(modifier = Modifier.height(6.dp))
                                // Shows "Price ₹49" for 4900 paise, or "Price unavailable" when
                                // payable is 0 or less.
                                Text(
                                PriceFormatter.coinPriceText(payable),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // The click handler suspends on createOrder inside the caller's scope,
                            // so the request outlives recompositions of this card.
                            Button(
                                onClick = {
                                    scope.launch {
                                        // This is set before the suspending call, so the spinner
                                        // on this button and the linear bar appear while the order
                                        // request is pending.
                                        processingPackId.intValue = pack.id
                                        // The old order id is cleared first, so a failed request
                                        // leaves no id from an earlier order in pendingOrderId.
                                        pendingOrderId.value = ""
                                        // On success, processingPackId keeps this pack's id here.
                                        // The spinner stays until the caller resets it, for
                                        // example after the payment activity returns a result.
                                        viewModel.createOrder(pack.id).fold(
                                            onSuccess = { payload ->
                                                pendingOrderId.value = payload.orderId
                                                paymentLauncher.launch(
                                                    viewModel.buildPaymentIntent(context, payload)
                                                )
                                            },
                                            onFailure = {
                                                processingPackId.intValue = 0
                                                viewModel.setUiError(it.message ?: "Unable to start payment.")
                                            }
                                        )
                                    }
                                },
                                enabled = !isLoading.value && !paymentInProgress.value && payable > 0,
                                shape = RoundedCornerShape(999.dp),
                                modifier = Modifier
                                    .widthIn(min = 142.dp)
                                    .height(46.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFFF6E27A),
                                    contentColor = Color(0xFF0F0B04),
                                    disabledContainerColor = Color(0xFFE0DDC7),
                                    disabledContentColor = Color(0xFF6F6A4A)
                                ),
                                contentPadding = PaddingValues(horizontal = 14.dp)
                            ) {
                                // Only the tapped pack's button shows the spinner. The other
                                // buttons keep their label but are disabled while
                                // paymentInProgress is set.
                                if (isProcessing) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                        color = Color(0xFF0F0B04)
                                    )
                                } else {
                                    Text(
                                        text = "Recharge : coins ${PriceFormatter.formatRupees(payable)}",
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The error card is composed only while the message is non-null, so it takes no space when
        // there is no error.
        errorMessage.value?.let {
            Spacer(modifier = Modifier.height(10.dp))
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = danger.copy(alpha = 0.12f))
            ) {
                Text(
                    text = it,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    color = danger,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // The bar shows during either phase: while the order request runs, when processingPackId
        // holds a pack id, and while the payment flag is set.
        if (paymentInProgress.value || processingPackId.intValue > 0) {
            Spacer(modifier = Modifier.height(8.dp))
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = orange600,
                trackColor = orange600.copy(alpha = 0.2f)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
    }
}

/** Prices in paise by pack id, for an offer that comes without amountPaise; the API sends it with every pack. */
internal val coinPriceMap = emptyMap<Int, Int>()

/**
 * Formats paise amounts as rupee strings. Locale.US keeps the decimal separator a dot on any
 * device locale.
 */
internal object PriceFormatter {
    /** 4900 paise reads "₹49", 4950 "₹49.50". */
    fun formatRupees(paise: Int): String =
        "₹" + if (paise % 100 == 0) "${paise / 100}" else String.format(Locale.US, "%.2f", paise / 100.0)

    // Any amount of 0 or less reads "Price unavailable" instead of a rupee figure.
    fun coinPriceText(paise: Int) = if (paise > 0) "Price ${formatRupees(paise)}" else "Price unavailable"
}

/** 1200 reads "1,200". */
internal fun Int.toCoinsLabel(): String = String.format(Locale.US, "%,d", this)
