/*
 * Fetches announcements, storing them in _announcements only on success, so a failure keeps the
 * previous value.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.Announcement

internal suspend fun AppViewModel.loadHomeAnnouncements(): Result<List<Announcement>> =
    repo.getAnnouncements().onSuccess { _announcements.value = it }
