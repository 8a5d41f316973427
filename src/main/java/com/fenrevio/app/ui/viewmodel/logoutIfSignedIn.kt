package com.fenrevio.app.ui.viewmodel

/** Shows the message and logs out if currently signed in and outside the auth grace period. */
private fun AppViewModel.logoutIfSignedIn(message: String) {
    // Signed-out or grace-period calls return without a toast.
    if (!_isLoggedIn.value || isInAuthGracePeriod()) return
    showAppToast(message)
    forceLogout()
}
