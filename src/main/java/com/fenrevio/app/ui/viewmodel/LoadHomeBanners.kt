/*
 * Fetches home banners; on success it stores them in _homeBanners and starts prefetching their
 * images, then returns the Result.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.HomeBanner

internal suspend fun AppViewModel.loadHomeBanners(): Result<List<HomeBanner>> =
    repo.getHomeBanners().onSuccess { list ->
        _homeBanners.value = list
        prefetchBannerImages(list)
    }
