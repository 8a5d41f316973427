package com.fenrevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrevio.app.ui.components.AppLogo
import com.fenrevio.app.ui.viewmodel.AppViewModel

/** Logo, title, the form fields, the view model's error, a submit button and a link to the other form. */
@Composable
private fun AuthForm(
    viewModel: AppViewModel,
    title: String,
    submit: String,
    onSubmit: () -> Unit,
    link: String,
    onLink: () -> Unit,
    fields: @Composable ColumnScope.() -> Unit,
) {
    val error by viewModel.errorMessage.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    // An error left by another screen is not shown here.
    LaunchedEffect(Unit) { viewModel.clearError() }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLogo(size = 72.dp)
        Text(title, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        fields()
        ErrorText(error)
        Button(onClick = onSubmit, enabled = !loading, modifier = Modifier.fillMaxWidth()) { Text(submit) }
        TextButton(onClick = onLink) { Text(link) }
    }
}

@Composable
fun LoginScreen(viewModel: AppViewModel, onNavigateRegister: () -> Unit) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    AuthForm(viewModel, "Welcome back", "Login", { viewModel.login(email, password) }, "New here? Create an account", onNavigateRegister) {
        FormField("Email", email, { email = it })
        FormField("Password", password, { password = it }, password = true)
    }
}

@Composable
fun RegisterScreen(
    viewModel: AppViewModel,
    onNavigateToLogin: () -> Unit,
    onNavigateToTerms: () -> Unit,
    onNavigateToPrivacy: () -> Unit,
) {
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    AuthForm(viewModel, "Create account", "Register", { viewModel.register(username, email, password) },
        "Already have an account? Login", onNavigateToLogin,
    ) {
        FormField("Username", username, { username = it })
        FormField("Email", email, { email = it })
        FormField("Password", password, { password = it }, password = true)
        Text("By registering you agree to our", fontSize = 12.sp)
        TextButton(onClick = onNavigateToTerms) { Text("Terms & Conditions") }
        TextButton(onClick = onNavigateToPrivacy) { Text("Privacy Policy") }
    }
}

/** Terms & Conditions or Privacy Policy: the text that remote settings hold. */
@Composable
fun PolicyScreen(title: String, text: String, onBack: () -> Unit) = ScreenScaffold(title, onBack) {
    Text(text.ifBlank { "Loading…" }, lineHeight = 20.sp)
}
