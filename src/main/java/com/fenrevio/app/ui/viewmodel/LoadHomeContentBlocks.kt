package com.fenrevio.app.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** Banners and announcements in parallel; each updates UI as soon as its request completes. */
internal suspend fun AppViewModel.loadHomeContentBlocks(scope: CoroutineScope) {
    // The returned Deferreds are never awaited, so this returns before either request finishes.
    scope.async { loadHomeBanners() }
    scope.async { loadHomeAnnouncements() }
}
