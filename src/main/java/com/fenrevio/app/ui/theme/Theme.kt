/*
 * Defines the app's named colours and a light Material 3 theme built from them, so screens can use
 * either the raw constants or the scheme's primary, secondary and error roles.
 */
package com.fenrevio.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val orange50 = Color(0xFFFFF7ED)
val orange200 = Color(0xFFFED7AA)
val orange300 = Color(0xFFFDBA74)
val orange600 = Color(0xFFEA580C)
val orange800 = Color(0xFF9A3412)
val gray700 = Color(0xFF374151)
val gray900 = Color(0xFF111827)
val success = Color(0xFF16A34A)
val danger = Color(0xFFDC2626)

@Composable
fun Rush24Theme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = lightColorScheme(primary = orange600, secondary = orange800, error = danger, background = Color.White),
    content = content,
)
