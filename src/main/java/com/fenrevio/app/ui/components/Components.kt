package com.fenrevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.fenrevio.app.R
import com.fenrevio.app.ui.theme.orange600
import java.util.Locale

@Composable
fun AppLogo(size: Dp) = Image(painterResource(R.drawable.app_logo), contentDescription = "Rush24", modifier = Modifier.size(size))

@Composable
fun SupportIcon() = Icon(Icons.Filled.Headset, contentDescription = "Support", tint = orange600)

object CoinFormatter {
    /** 950.0 reads "950", 1250.0 "1.3K", 2500000.0 "2.5M". */
    fun formatCompact(value: Double): String = when {
        value >= 1_000_000 -> String.format(Locale.US, "%.1fM", value / 1_000_000)
        value >= 1_000 -> String.format(Locale.US, "%.1fK", value / 1_000)
        else -> value.toInt().toString()
    }
}

/** Pull to refresh; a pull calls [onRefresh]. */
@Composable
fun PullRefreshLayout(isRefreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) =
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = modifier, content = content)

/** [PullRefreshLayout] with a progress bar on top while [isLoading]. */
@Composable
fun HomeRefreshLayout(isRefreshing: Boolean, onRefresh: () -> Unit, isLoading: Boolean, modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    PullRefreshLayout(isRefreshing, onRefresh, modifier) {
        content()
        if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth().align(Alignment.TopCenter), color = orange600)
    }
