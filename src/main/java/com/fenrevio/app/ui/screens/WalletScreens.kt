/*
 * Money screens: the wallet summary, the withdrawal form and the transaction history, all reading
 * AppViewModel flows and formatting amounts through coins. The wallet splits money into a deposit
 * balance held in the view model and winnings taken from the current user. Withdrawal and history
 * both go through the view model, which updates balance, winnings and history after a successful
 * withdrawal.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenrevio.app.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Two decimals under a US locale, so the separator is a dot whatever the device language. For
 * example, 5.0 gives "5.00" and 1234.5 gives "1234.50", with no grouping.
 */
private fun coins(value: Double) = String.format(Locale.US, "%.2f", value)

@Composable
fun WalletScreen(
    viewModel: AppViewModel,
    onOpenWithdraw: () -> Unit,
    onOpenAddMoney: () -> Unit,
    onOpenTransactionHistory: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    val balance by viewModel.balance.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // Winnings live on the user, so they read 0 until the user has loaded.
    val winnings = user?.winnings ?: 0.0
    // Only the balance is refreshed on entry. Winnings change when the user or a wallet snapshot
    // updates.
    LaunchedEffect(Unit) { viewModel.loadBalance() }
    ScreenScaffold("Wallet") {
        ListCard("Deposit balance", "Used to join matches", coins(balance))
        ListCard("Winnings", "Can be withdrawn", coins(winnings))
        // For example, balance 120 and winnings 30.5 give a total of "150.50".
        ListCard("Total", trailing = coins(balance + winnings))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Button(onClick = onOpenAddMoney) { Text("Add Money") }
            Button(onClick = onOpenWithdraw) { Text("Withdraw") }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            OutlinedButton(onClick = onOpenTransactionHistory) { Text("History") }
            OutlinedButton(onClick = onOpenSupport) { Text("Support") }
        }
    }
}

/** Winnings to a UPI id; an amount that is no number is refused here, the rest by the API. */
@Composable
fun WithdrawScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val user by viewModel.currentUser.collectAsState()
    var amount by remember { mutableStateOf("") }
    var upiId by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    ScreenScaffold("Withdraw", onBack) {
        Text("Winnings available: ${coins(user?.winnings ?: 0.0)}")
        FormField("Amount", amount, { amount = it }, number = true)
        FormField("UPI id", upiId, { upiId = it })
        ErrorText(error)
        Button(onClick = {
            val value = amount.toDoubleOrNull()
            if (value == null) {
                error = "Enter a valid amount"
            } else scope.launch {
                viewModel.withdraw(value, upiId)
                    .onSuccess {
                        viewModel.showAppToast("Withdrawal requested")
                        // By this point the view model has already applied the new balance and
                        // winnings and reloaded the history.
                        onBack()
                    }
                    .onFailure { error = it.message }
            }
        }, modifier = Modifier.fillMaxWidth()) { Text("Withdraw") }
    }
}

@Composable
fun TransactionHistoryScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val transactions by viewModel.transactions.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadTransactions() }
    ScreenScaffold("Transaction History", onBack) {
        EmptyText(transactions, "No transactions yet")
        transactions.forEach {
            // Positive amounts get a plus sign and negatives keep their own minus: 50 gives
            // "+50.00", -20 gives "-20.00" and 0 gives "0.00". Underscores in the type become
            // spaces.
            ListCard(it.note, "${it.type.replace('_', ' ')} · ${it.createdAt}", (if (it.amount > 0) "+" else "") + coins(it.amount))
        }
    }
}
