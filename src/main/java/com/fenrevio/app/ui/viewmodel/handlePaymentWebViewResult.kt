/*
 * Handles the payment web view's result: cancel-like statuses stop at once, otherwise the order is
 * polled for verification and wallet and error state updated.
 */
package com.fenrevio.app.ui.viewmodel

import kotlinx.coroutines.delay

suspend fun AppViewModel.handlePaymentWebViewResult(orderId: String, status: String) {
    if (orderId.isBlank()) {
        _paymentInProgress.value = false
        return
    }
    // Matched ignoring case, these statuses end the flow without contacting the repository.
    if (listOf("cancelled", "failed", "timeout", "cancel").any { status.equals(it, ignoreCase = true) }) {
        _paymentInProgress.value = false
        _isLoading.value = false
        showAppToast("Payment cancel")
        return
    }
    _isLoading.value = true
    var ok = false
    // Each failed attempt, the tenth included, is followed by a 2-second delay, so a full failure
    // waits 20 seconds.
    for (attempt in 0 until 10) {
        repo.verifyPayment(orderId, false, _authToken.value).onSuccess { result ->
            ok = true
            applyWalletSnapshot(result.balance, result.winnings)
            _paymentCompleted.value = true
            showAppToast("Payment complete")
            loadTransactions()
        }.onFailure { e ->
            if (attempt == 9) {
                _errorMessage.value = e.message
            }
        }
        if (ok) break
        delay(2000L)
    }
    _isLoading.value = false
    _paymentInProgress.value = false
    if (!ok) {
        _errorMessage.value = _errorMessage.value
            ?: "Could not verify payment. Contact support with order $orderId"
    }
}
