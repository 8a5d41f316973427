/*
 * Fetches home banners, storing them in _homeBanners only on success, and returns the Result.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.HomeBanner

internal suspend fun AppViewModel.loadEssentialBanners(): Result<List<HomeBanner>> =
    repo.getHomeBanners().onSuccess { _homeBanners.value = it }
