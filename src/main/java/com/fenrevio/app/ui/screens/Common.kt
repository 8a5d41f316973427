package com.fenrevio.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.ui.theme.danger
import com.fenrevio.app.ui.theme.gray700
import com.fenrevio.app.ui.theme.gray900
import com.fenrevio.app.ui.theme.orange50
import com.fenrevio.app.ui.theme.orange600

/** A page with a top bar (back arrow when [onBack] is given) over a scrolling column. */
@Composable
fun ScreenScaffold(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    topBar: @Composable () -> Unit = {
        TopAppBar(
            title = { Text(title, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            },
            actions = actions,
        )
    },
    scroll: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) = Scaffold(topBar = topBar) { padding ->
    Column(
        Modifier.padding(padding).fillMaxSize().then(if (scroll) Modifier.verticalScroll(rememberScrollState()).padding(16.dp) else Modifier),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** One row of a list: title, an optional subtitle and trailing value, and room for buttons. */
@Composable
fun ListCard(
    title: String,
    subtitle: String = "",
    trailing: String = "",
    onClick: (() -> Unit)? = null,
    extra: @Composable RowScope.() -> Unit = {},
) = Card(
    Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    colors = CardDefaults.cardColors(containerColor = orange50),
) {
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Bold, color = gray900)
            if (subtitle.isNotEmpty()) Text(subtitle, fontSize = 12.sp, color = gray700)
        }
        if (trailing.isNotEmpty()) Text(trailing, fontWeight = FontWeight.Bold, color = orange600)
        extra()
    }
}

@Composable
fun EmptyText(items: List<*>, text: String = "Nothing here yet") {
    if (items.isEmpty()) Text(text, color = gray700)
}

@Composable
fun ErrorText(message: String?) {
    if (!message.isNullOrBlank()) Text(message, color = danger, fontSize = 13.sp)
}

@Composable
fun FormField(label: String, value: String, onValueChange: (String) -> Unit, password: Boolean = false, number: Boolean = false) =
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text),
    )

/** A labelled value with its icon, as in the match info card. */
@Composable
fun InfoRow(icon: ImageVector, label: String, value: String) = Row(Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
    Icon(icon, contentDescription = null, tint = orange600, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(label, color = gray700, fontSize = 13.sp, modifier = Modifier.weight(1f))
    Text(value, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
}

/** A row of the profile menu. */
@Composable
fun ProfileMenuItem(icon: ImageVector, label: String, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Icon(icon, contentDescription = null, tint = orange600)
    Spacer(Modifier.width(14.dp))
    Text(label, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = gray700)
}
