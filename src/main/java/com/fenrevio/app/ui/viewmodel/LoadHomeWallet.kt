/*
 * Fetches the wallet and, only on success, passes its balance and winnings to applyWalletSnapshot,
 * then returns the Result.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.repository.AppRepository

internal suspend fun AppViewModel.loadHomeWallet(token: String): Result<AppRepository.WalletSnapshot> =
    repo.getWallet(token).onSuccess { snap ->
        applyWalletSnapshot(snap.balance, snap.winnings)
    }
