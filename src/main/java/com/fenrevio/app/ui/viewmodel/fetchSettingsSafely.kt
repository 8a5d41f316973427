/*
 * Runs fetchSettings and returns its outcome as a Result instead of throwing.
 */
package com.fenrevio.app.ui.viewmodel

private suspend fun AppViewModel.fetchSettingsSafely(): Result<Unit> = runCatching { fetchSettings() }
