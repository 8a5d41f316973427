package com.fenrevio.app.data

import com.fenrevio.app.data.model.Match
import java.text.SimpleDateFormat
import java.util.Locale

/** Display strings built from a match, shared by the lists and cards. */
object MatchDisplay {
    fun eventWithId(match: Match) = "${match.title} #${match.id}"

    /** "2026-12-20T18:30:00" reads "20 Dec, 06:30 PM"; an unreadable time is shown as given. */
    fun scheduleLabel(match: Match): String = runCatching {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(match.startTime)!!
        SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(date)
    }.getOrDefault(match.startTime)

    fun modeSubtitle(match: Match) =
        "${match.matchMode} • ${match.mapType.ifEmpty { "TBD" }} • Entry ${match.entryFee.toInt()} coins"
}
