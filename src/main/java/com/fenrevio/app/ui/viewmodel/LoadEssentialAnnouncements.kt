/*
 * Fetches announcements, storing them in _announcements only on success, and returns the Result.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.Announcement

internal suspend fun AppViewModel.loadEssentialAnnouncements(): Result<List<Announcement>> =
    repo.getAnnouncements().onSuccess { _announcements.value = it }
