/*
 * Hosts a payment page in a WebView and turns what the page does into a single result for the
 * calling activity. Callers build the launch intent with intent(), and the activity reads the
 * payment URL and order id back out of it. Every navigation passes through handleUrl, which
 * recognises return URLs and the app's own deep link, hands wallet schemes to other apps, and
 * otherwise lets the WebView load the page. A script on the page can also end the flow through the
 * bridge's closeWebView. Every exit, including Leave in the back dialog, goes through
 * finishWithStatus, whose finished flag keeps only the first outcome.
 */
package com.fenrevio.app.payment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fenrevio.app.ui.theme.Rush24Theme
import com.fenrevio.app.ui.theme.orange600
import java.util.Locale

class PaymentWebViewActivity : ComponentActivity() {

    companion object {
        const val EXTRA_PAYMENT_URL  = "payment_url"
        const val EXTRA_ORDER_ID     = "order_id"
        const val EXTRA_COINS        = "coins"
        const val EXTRA_STATUS       = "status"

        const val STATUS_SUCCESS   = "success"
        const val STATUS_FAILED    = "failed"
        const val STATUS_CANCELLED = "cancelled"
        const val STATUS_TIMEOUT   = "timeout"
        // Outcome unknown: the app asks the server whether the order was paid.
        const val STATUS_PENDING   = "pending"

        /**
         * Builds the launch intent; the caller reads EXTRA_STATUS and EXTRA_ORDER_ID from the
         * result intent that finishWithStatus sets.
         */
        fun intent(context: Context, paymentUrl: String, orderId: String) =
            Intent(context, PaymentWebViewActivity::class.java).apply {
                putExtra(EXTRA_PAYMENT_URL, paymentUrl)
                putExtra(EXTRA_ORDER_ID,    orderId)
            }
    }

    /**
     * Set by the WebView factory so the JavaScript bridge can read the page's current URL; it
     * stays null until the AndroidView first composes.
     */
    internal var webView: WebView? = null
    /**
     * Becomes true on the first finishWithStatus call, so a later URL match, bridge call or dialog
     * tap cannot overwrite the result or finish twice.
     */
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paymentUrl = intent.getStringExtra(EXTRA_PAYMENT_URL) ?: ""
        val orderId    = intent.getStringExtra(EXTRA_ORDER_ID)    ?: ""

        // Without a URL there is nothing to load, so the activity returns RESULT_CANCELED with no
        // data and never builds its UI.
        if (paymentUrl.isBlank()) { setResult(RESULT_CANCELED); finish(); return }

        setContent {
            Rush24Theme {
                var loading by remember { mutableStateOf(true) }
                var showExitDialog by remember { mutableStateOf(false) }

                // Back never navigates the WebView's history; it only opens the exit dialog, so
                // the payment can be left only through Leave or a recognised outcome.
                BackHandler { showExitDialog = true }

                // The factory lambda runs once, when AndroidView is first composed; the client
                // callbacks below capture the remembered loading state and write to it.
                PaymentWebViewScreen(paymentUrl, loading) { ctx ->
                    WebView(ctx).apply {
                        webView = this
                        // The user agent drops the "; wv" and "Version/4.0 " tokens, which are the
                        // markers that identify the WebView in the default string.
                        settings.apply {
                            javaScriptEnabled    = true
                            domStorageEnabled    = true
                            setSupportZoom(false)
                            builtInZoomControls  = false
                            displayZoomControls  = false
                            loadWithOverviewMode = true
                            useWideViewPort      = true
                            // Desktop-ish UA for payment gateways
                            userAgentString = userAgentString
                                .replace("; wv", "")
                                .replace("Version/4.0 ", "")
                        }
                        // Exposes WebAppBridge to page scripts under the global name Android, so a
                        // page calls Android.closeWebView().
                        addJavascriptInterface(WebAppBridge(), "Android")
                        webViewClient = object : WebViewClient() {
                            // Returning true cancels the WebView's own load of the URL; handleUrl
                            // returns true for every URL it acts on.
                            override fun shouldOverrideUrlLoading(
                                view: WebView, req: WebResourceRequest,
                            ): Boolean = handleUrl(req.url.toString())

                            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                loading = true
                            }

                            override fun onPageFinished(view: WebView, url: String?) {
                                loading = false
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            // The alert is confirmed without any dialog being shown, and returning
                            // true stops the WebView from showing its own, so the page's script
                            // continues at once.
                            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                                result?.confirm(); return true
                            }
                        }
                        loadUrl(paymentUrl)
                    }
                }

                // Dismissing the dialog counts as Stay; only Leave ends the flow, with
                // STATUS_CANCELLED and the launch order id.
                if (showExitDialog) {
                    PaymentExitDialog(
                        onStay  = { showExitDialog = false },
                        onLeave = { finishWithStatus(STATUS_CANCELLED, orderId) },
                    )
                }
            }
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    @Suppress("UNUSED_PARAMETER")
    @Composable
    internal fun PaymentWebViewScreen(url: String, loading: Boolean, factory: (Context) -> WebView) {
        Scaffold(
            containerColor = Color.White,

            content = { padding ->
                Box(Modifier.fillMaxSize().padding(padding)) {
                    AndroidView(
                        factory  = factory,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // The spinner is drawn over the WebView in the same Box and is driven by
                    // onPageStarted and onPageFinished.
                    if (loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                            color    = orange600,
                        )
                    }
                }
            },
        )
    }

    @Composable
    internal fun PaymentExitDialog(
        onStay: () -> Unit,
        onLeave: () -> Unit,
    ) {
        // Stay is the filled confirm button and Leave the plain dismiss button, so the highlighted
        // choice keeps the user on the page.
        AlertDialog(
            onDismissRequest = onStay,
            confirmButton = {
                Button(
                    onClick = onStay,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = orange600),
                ) { Text("Stay", color = Color.White) }
            },
            dismissButton = {
                TextButton(onClick = onLeave) { Text("Leave") }
            },
            icon = { Icon(Icons.Default.Warning, null, tint = orange600) },
            title = { Text("Exit Payment?", fontWeight = FontWeight.Bold) },
            text  = { Text("Your payment is still processing. Are you sure you want to leave?") },
            shape = RoundedCornerShape(20.dp),
        )
    }

    inner class WebAppBridge {
        @JavascriptInterface
        fun closeWebView() {
            // Methods marked @JavascriptInterface are called on a WebView background thread, while
            // WebView.url and finishing the activity need the main thread.
            runOnUiThread {
                val url = webView?.url ?: ""
                // Only a page of the payment page's own origin may end the payment.
                val page = Uri.parse(url); val pay = Uri.parse(intent.getStringExtra(EXTRA_PAYMENT_URL) ?: "")
                if (page.scheme != pay.scheme || page.authority != pay.authority) return@runOnUiThread
                // When there is no s query, a URL containing "failed" or "status=fail" gives
                // STATUS_FAILED and anything else gives STATUS_PENDING; for example,
                // …/done?status=fail gives failed.
                val status = zapStatusFromUrl(url) ?: if (url.lowercase(Locale.ROOT).contains("failed") || url.lowercase(Locale.ROOT).contains("status=fail")) STATUS_FAILED else STATUS_PENDING
                finishWithStatus(status, extractOrderId(url))
            }
        }
    }

    // Zapupi return host zapupi.com + path …/payment … (actual status is given by `s` query)
    private fun isPaymentReturnUrl(url: String): Boolean {
        val u = url.lowercase(Locale.ROOT)
        // These path fragments and the deep-link prefix count as a return URL on any host.
        if (u.contains("payment-result") || u.contains("payment-done") || u.contains("payment-success")) {
            return true
        }
        if (u.startsWith("rush24://payment-complete")) return true

        val host = runCatching { Uri.parse(url).host?.lowercase(Locale.ROOT).orEmpty() }.getOrDefault("")
        val path = runCatching { Uri.parse(url).path?.lowercase(Locale.ROOT).orEmpty() }.getOrDefault("")

        // With an s value of f, s or t, any subdomain of the gateway host counts; otherwise only
        // the bare or www host counts, or another host containing the gateway name with "payment"
        // in its path.
        return when (runCatching { Uri.parse(url).getQueryParameter("s")?.lowercase(Locale.ROOT).orEmpty() }.getOrDefault("")) {
            "f", "s", "t" -> host == "zapupi.com" || host.endsWith(".zapupi.com")
            else -> host == "zapupi.com" || host == "www.zapupi.com" || (host.contains("zapupi.com") && path.contains("payment"))
        }
    }

    /**
     * Returns null when s is missing, is not one of the three codes, or the URI cannot be queried,
     * so callers can fall back to other rules.
     */
    private fun zapStatusFromUrl(url: String): String? =
        runCatching { Uri.parse(url).getQueryParameter("s")?.lowercase(Locale.ROOT) }.getOrNull()
            ?.let { zap ->
                when (zap) {
                    "f" -> STATUS_FAILED
                    "s" -> STATUS_SUCCESS
                    "t" -> STATUS_TIMEOUT
                    else -> null
                }
            }

    internal fun handleUrl(url: String): Boolean {
        // The branches run in order and the first match finishes the activity, so a URL that
        // carries a known s code is decided by it, even on a payment-* path or the deep link.
        val lower = url.lowercase(Locale.ROOT)

        // Zapupi return: status comes from the `s` query, pending when it is absent
        if (isPaymentReturnUrl(url) &&
            (lower.contains("zapupi.com") || zapStatusFromUrl(url) != null)
        ) {
            val zap = zapStatusFromUrl(url)
            val status = zap ?: STATUS_PENDING
            finishWithStatus(status, extractOrderId(url))
            return true
        }
        // payment-* return paths
        if (lower.contains("payment-result") || lower.contains("payment-done") || lower.contains("payment-success")) {
            val u = runCatching { Uri.parse(url) }.getOrNull()
            val status = (u?.getQueryParameter("status") ?: "").lowercase(Locale.ROOT).let {
                when (it) {
                    "success", "completed", "paid" -> STATUS_SUCCESS
                    "failed", "fail" -> STATUS_FAILED
                    "timeout" -> STATUS_TIMEOUT
                    else -> STATUS_PENDING
                }
            }
            finishWithStatus(status, extractOrderId(url))
            return true
        }

        // rush24:// deep link
        if (lower.startsWith("rush24://payment-complete")) {
            val u      = Uri.parse(url)
            val status = (u.getQueryParameter("status") ?: STATUS_CANCELLED).lowercase(Locale.ROOT)
            val oid    = u.getQueryParameter("order_id") ?: extractOrderId(url)
            finishWithStatus(
                when (status) { "success","completed","paid" -> STATUS_SUCCESS;
                    "failed","fail" -> STATUS_FAILED; "timeout" -> STATUS_TIMEOUT
                    else -> STATUS_CANCELLED },
                oid
            )
            return true
        }

        // UPI intent schemes (phonePe, gPay, etc. deep links from within web page)
        val upiSchemes = listOf("upi://", "paytmmp://", "phonepe://", "gpay://", "tez://", "intent://")
        if (upiSchemes.any { lower.startsWith(it) }) {
            try {
                startActivity(
                    if (lower.startsWith("intent://")) Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null
                    } else Intent(Intent.ACTION_VIEW, Uri.parse(url))
                )
            } catch (_: Exception) {
                Toast.makeText(this, "No UPI app found", Toast.LENGTH_SHORT).show()
            }
            // Returns true even when no app handled the scheme, so the WebView never tries to load
            // a non-web URL itself.
            return true
        }

        // Any other URL, including ordinary https pages of the gateway, keeps loading inside the
        // WebView.
        return false // Let WebView handle normal HTTPS
    }

    /**
     * Looks first at order_id, then orderId, then the launch extra; opaque URIs such as upi: make
     * getQueryParameter throw, and the catch falls back to the extra.
     */
    private fun extractOrderId(url: String): String {
        return try {
            val u = Uri.parse(url)
            u.getQueryParameter("order_id")
                ?: u.getQueryParameter("orderId")
                ?: intent.getStringExtra(EXTRA_ORDER_ID)
                ?: ""
        } catch (_: Exception) {
            intent.getStringExtra(EXTRA_ORDER_ID) ?: ""
        }
    }

    internal fun finishWithStatus(status: String, orderId: String) {
        if (finished) return
        finished = true
        val result = Intent().apply {
            putExtra(EXTRA_STATUS,   status)
            // A blank order id from the URL is replaced by the one the activity was launched with.
            putExtra(EXTRA_ORDER_ID, orderId.ifBlank { intent.getStringExtra(EXTRA_ORDER_ID) ?: "" })
        }
        // RESULT_OK => payment succeeded; RESULT_CANCELED => cancelled/failed/timeout/pending.
        setResult(if (status == STATUS_SUCCESS) RESULT_OK else RESULT_CANCELED, result)
        finish()
    }

}
