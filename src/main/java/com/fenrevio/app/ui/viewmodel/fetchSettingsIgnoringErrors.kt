/*
 * Runs fetchSettings and discards any thrown exception, so callers always continue.
 */
package com.fenrevio.app.ui.viewmodel

private suspend fun AppViewModel.fetchSettingsIgnoringErrors() {
    runCatching { fetchSettings() }
}
