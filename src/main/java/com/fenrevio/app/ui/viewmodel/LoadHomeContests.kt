/*
 * Fetches the user's contests with the token, storing them in _myContests only on success.
 */
package com.fenrevio.app.ui.viewmodel

import com.fenrevio.app.data.model.Match

internal suspend fun AppViewModel.loadHomeContests(token: String): Result<List<Match>> =
    repo.getMyContests(token).onSuccess { _myContests.value = it }
