/*
 * Delegates entirely to warmUpHomeBeforeSplashEnd and adds no steps of its own.
 */
package com.fenrevio.app.ui.viewmodel

private suspend fun AppViewModel.warmUpHome() {
    warmUpHomeBeforeSplashEnd()
}
