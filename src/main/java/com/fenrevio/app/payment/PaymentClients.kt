package com.fenrevio.app.payment

import android.graphics.Bitmap
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Return urls end the payment through the activity's handleUrl; [onLoading] follows each page load. */
class PaymentWebViewClient(
    private val activity: PaymentWebViewActivity,
    private val orderId: String,
    private val onLoading: (Boolean) -> Unit,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = activity.handleUrl(request.url.toString())

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = onLoading(true)

    override fun onPageFinished(view: WebView, url: String?) = onLoading(false)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) activity.finishWithStatus(PaymentWebViewActivity.STATUS_FAILED, orderId)
    }
}

/** Alerts are confirmed at once; a page that closes its window cancels the payment. */
class PaymentWebChromeClient(private val activity: PaymentWebViewActivity, private val orderId: String) : WebChromeClient() {
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        result?.confirm()
        return true
    }

    override fun onCloseWindow(window: WebView?) = activity.finishWithStatus(PaymentWebViewActivity.STATUS_CANCELLED, orderId)
}
