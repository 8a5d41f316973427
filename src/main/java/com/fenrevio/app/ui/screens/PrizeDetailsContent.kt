/*
 * Renders a prize section as a bold heading followed by one text line for each entry of
 * prizeDetailLines, stacked top-down inside its own padded column.
 */
package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.PrizeDetailsContent(prizeDetailLines: List<String>) {
    Column(
        modifier = Modifier
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Prize Details", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Entries appear in list order with 3dp above and below each, so neighbours sit 6dp apart.
        // An empty list leaves only the heading and the spacer.
        prizeDetailLines.forEach { line ->
            Text(
                line,
                modifier = Modifier.padding(vertical = 3.dp),
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}
