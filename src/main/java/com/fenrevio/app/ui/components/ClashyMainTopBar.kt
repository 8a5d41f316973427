/*
 * Renders the main screen's top app bar, with the app logo, the player's name and a fixed subtitle
 * on the left, and support and wallet actions on the right. The caller supplies the name, the coin
 * total and both click callbacks, so the bar holds no state of its own. The coin total drives both
 * the wallet badge's colour and its label.
 */
package com.fenrevio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.ui.theme.orange600

@Composable
fun ClashyMainTopBar(
    username: String,
    totalCoins: Double,
    onSupport: () -> Unit,
    onWallet: () -> Unit
) {
    // The bar sits below the status bar. Both container colours are the surface colour, so the bar
    // keeps the same look when content scrolls under it.
    TopAppBar(
        windowInsets = WindowInsets.statusBars,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            scrolledContainerColor = MaterialTheme.colorScheme.surface
        ),
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppLogo(size = 38.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    // A blank or whitespace-only username falls back to "Player". One line with
                    // ellipsis keeps a long name from pushing the actions off the bar.
                    Text(
                        text = username.ifBlank { "Player" },
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        "Rush24",
                        color = orange600,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        },
        actions = {
            IconButton(onClick = onSupport) {
                // Tapping this icon only calls onSupport. Navigation is left to the caller.
                SupportIcon()
            }
            // Total coins badge, opens the wallet
            Surface(
                modifier = Modifier.padding(end = 12.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
                shadowElevation = 6.dp,
                onClick = onWallet
            ) {
                // The coin total times 3 is used only to choose and format the label. The gradient
                // below tests totalCoins itself.
                val dollarValue = totalCoins * 3
                // The gradient is picked by totalCoins > 0, so zero and negative totals get the
                // second colour pair. The background reuses the Surface's 24.dp rounded shape so
                // the fill matches the badge outline.
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.horizontalGradient(
                                if (totalCoins > 0)
                                    listOf(Color(0xFFFACC15), Color(0xFFEF4444))
                                else
                                    listOf(Color(0xFF22C55E), Color(0xFF16A34A))
                            ),
                            shape = RoundedCornerShape(24.dp)
                        )
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                ) {
                    // A computed value below 0.01 falls back to
                    // CoinFormatter.formatCompact(totalCoins). This covers zero and negative
                    // totals: 0.002 coins gives 0.006, which shows the compact coin form.
                    // Otherwise the label is "$" plus two decimals in the default locale: 1.5
                    // coins gives "$4.50".
                    Text(
                        text = if (dollarValue < 0.01) CoinFormatter.formatCompact(totalCoins)
                        else "$${String.format("%.2f", dollarValue)}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = Color.White
                    )
                }
            }
        }
    )
}
