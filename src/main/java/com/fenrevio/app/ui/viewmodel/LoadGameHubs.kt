/*
 * Loads game hubs by delegating entirely to fetchGameHubsWithRetry, returning nothing.
 */
package com.fenrevio.app.ui.viewmodel

internal suspend fun AppViewModel.loadGameHubs() {
    fetchGameHubsWithRetry()
}
