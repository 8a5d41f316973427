/*
 * Fetches a profile and stores it in _currentUser. If ban checks are enabled and the user is
 * banned, it shows a toast and forces logout instead, and it always returns the original Result.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.User

internal suspend fun AppViewModel.loadHomeProfile(userId: Int, token: String): Result<User> {
    val result = repo.getProfile(userId, token)

    result.onSuccess { user ->
        if (user.isBanned && shouldEnforceBanChecks()) {
            val msg = user.banReason.ifBlank { "Your account has been banned." }
            showAppToast(msg)
            forceLogout()
        } else {
            _currentUser.value = user
        }
    }

    // A failed fetch whose message contains "banned" in any case, such as "Account BANNED", also
    // forces logout.
    result.exceptionOrNull()?.takeIf { shouldEnforceBanChecks() }?.let { ex ->
        if (ex.message?.contains("banned", ignoreCase = true) == true) {
            showAppToast(ex.message!!)
            forceLogout()
        }
    }

    return result
}
