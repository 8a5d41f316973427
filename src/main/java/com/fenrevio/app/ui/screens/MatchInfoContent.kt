/*
 * Renders the body of a match card inside a parent column: labelled rows for game, mode, map and
 * slot count, then a fill bar and a remaining-spots caption. The bar's fraction and the spot count
 * come from the caller as progress and slotsLeft. They are not computed from match here.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.data.model.Match

@Composable
fun ColumnScope.MatchInfoContent(
    match: Match,
    progress: Float,
    slotsLeft: Int
) {
    Column(
        modifier = Modifier
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each row passes an icon, a fixed label and a value taken from match to InfoRow.
        InfoRow(Icons.Filled.SportsEsports, "Game", match.gameName)
        InfoRow(Icons.Filled.People, "Mode", match.matchMode)
        // An empty map type shows as TBD, while any other value, even whitespace only, is shown
        // unchanged.
        InfoRow(Icons.Filled.Map, "Map", match.mapType.ifEmpty { "TBD" })
        // Shown as joined over total, so 7 joined of 10 gives 7/10.
        InfoRow(Icons.Filled.Groups, "Slots", "${match.joinedPlayers}/${match.totalPlayers}")

        // The 3dp corner radius is half the 6dp height, so the clipped bar has fully rounded ends.
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = Color(0xFF84CC16)
        )
        // A slotsLeft of zero or below gives Match full, and 3 gives 3 spots left.
        Text(
            text = if (slotsLeft > 0) "$slotsLeft spots left" else "Match full",
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp
        )
    }
}
