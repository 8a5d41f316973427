/*
 * Shows a payment page in a WebView on a Compose screen and handles the back button. Content keeps
 * two state flags. showContent is set by the web view client's callback, and showExitDialog is set
 * by the back handler. Choosing to leave from the dialog ends the activity with a "cancelled"
 * status for this order. The WebView factory is remembered per activity, order and URL and handed
 * to the activity's screen. Each time the factory runs, it also stores the new view on the
 * activity.
 */
package com.fenrevio.app.payment

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

class PaymentWebViewContent(
    private val activity: PaymentWebViewActivity,
    private val orderId: String,
    private val paymentUrl: String
) {

    @Composable
    fun Content() {
        var showContent by remember { mutableStateOf(true) }
        var showExitDialog by remember { mutableStateOf(false) }

        // The back button never leaves the screen directly; it only opens the exit dialog.
        BackHandler {
            showExitDialog = true
        }

        if (showExitDialog) {
            // The callbacks are remembered so the dialog gets the same lambdas across
            // recompositions; cancelPayment is rebuilt only when activity or orderId changes.
            val onDismiss = remember { { showExitDialog = false } }
            val cancelPayment = remember(activity, orderId) {
                {
                    showExitDialog = false
                    activity.finishWithStatus("cancelled", orderId)
                }
            }

            activity.PaymentExitDialog(
                onStay = onDismiss,
                onLeave = cancelPayment
            )
        }

        val webViewFactory = remember(activity, orderId, paymentUrl) {
            { context: Context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        loadWithOverviewMode = true
                        useWideViewPort = true
                        builtInZoomControls = false
                        displayZoomControls = false
                        setSupportZoom(false)
                        javaScriptCanOpenWindowsAutomatically = false
                        setSupportMultipleWindows(false)
                        setLoadsImagesAutomatically(true)
                        // An HTTPS page is never allowed to load HTTP resources.
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                        // Appends a token to the default user agent instead of replacing it.
                        userAgentString = userAgentString + " Rush24App"
                    }
                    setBackgroundColor(Color.WHITE)
                    // Page scripts can reach the bridge object under the name "Android", which
                    // needs JavaScript enabled above.
                    addJavascriptInterface(activity.WebAppBridge(), "Android")
                    webChromeClient = PaymentWebChromeClient(activity, orderId)
                    // The client's boolean callback sets showContent, which decides what the
                    // screen shows.
                    webViewClient = PaymentWebViewClient(activity, orderId) { showContent = it }
                    // Consume long presses unless the touched element is of unknown type
                    setOnLongClickListener {
                        hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE
                    }
                    isHapticFeedbackEnabled = false
                    loadUrl(paymentUrl)
                    // Runs after loadUrl each time the factory is invoked, so the activity holds
                    // the most recently created view.
                    activity.webView = this
                }
            }
        }

        activity.PaymentWebViewScreen(orderId, showContent, webViewFactory)
    }
}
