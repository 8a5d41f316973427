/*
 * Loads one image through Coil's app-wide image loader and wraps any thrown exception in a failed
 * Result.
 */
package com.fenrevio.app.ui.viewmodel

import android.app.Application
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult

internal suspend fun loadPrefetchImage(ctx: Application, url: String): Result<ImageResult> =
    runCatching {
        val loader = Coil.imageLoader(ctx)
        loader.execute(ImageRequest.Builder(ctx).data(url).build())
    }
