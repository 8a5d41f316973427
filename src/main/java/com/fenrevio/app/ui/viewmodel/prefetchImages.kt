/*
 * Starts loads for at most the first 16 URLs concurrently in scope, waits for all of them, and
 * returns results in input order.
 */
package com.fenrevio.app.ui.viewmodel

import android.app.Application
import coil.request.ImageResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun prefetchImages(scope: CoroutineScope, unique: List<String>, ctx: Application): List<Result<ImageResult>> =
    unique.take(16).map { url ->
        scope.async { loadPrefetchImage(ctx, url) }
    }.awaitAll()
