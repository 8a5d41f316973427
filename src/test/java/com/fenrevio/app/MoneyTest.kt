/*
 * Covers the wallet: balances, buying a coin pack through the payment page, that page's own link
 * handling and bridge, and withdrawals. A purchase runs in a fixed order: Add Money starts
 * PaymentWebViewActivity for a result, the test may mark the order paid on the server with post,
 * then hands a result intent back to the launching activity, whose check decides the toast and the
 * new balance. The payment page tests build that activity directly for order ORD9 and call
 * handleUrl and WebAppBridge without the rest of the app.
 */
package com.fenrevio.app

import android.app.Activity
import android.content.Intent
import com.fenrevio.app.payment.PaymentWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MoneyTest : AppTest() {
    @Test
    fun walletShowsBalanceWinningsAndTotal() {
        start("player@rush24.test")
        click("Wallet")
        waitFor("100.00")
        waitFor("250.00")
        // 350.00 is the sum of the two balances before it, 100.00 and 250.00.
        waitFor("350.00")
    }

    /** Buys the Starter pack and hands the payment page's [result] back to the app. */
    private fun buyStarter(paid: Boolean, result: Int, status: String) {
        val scenario = start("player@rush24.test")
        click("Wallet")
        click("Add Money")
        click("Starter")
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            val orderId = started.intent.getStringExtra(PaymentWebViewActivity.EXTRA_ORDER_ID)!!
            assertEquals("$base/pay/$orderId", started.intent.getStringExtra(PaymentWebViewActivity.EXTRA_PAYMENT_URL))
            // Only a paid purchase flags the order on the server before the result arrives; 200 is
            // the expected HTTP status.
            if (paid) assertEquals(200, post("/pay/$orderId/paid"))
            val data = Intent().putExtra("order_id", orderId).putExtra("status", status)
            shadowOf(activity).receiveResult(started.intent, result, data)
        }
    }

    @Test
    fun paidOrderIsVerifiedAndCredited() {
        buyStarter(paid = true, Activity.RESULT_OK, "success")
        waitUntil { toast() == "Payment complete" }
        // The balance rises from 100.00 to 155.00, so the Starter pack adds 55.00 coins.
        waitFor("155.00")
        click("History")
        waitFor("Coin pack: Starter")
    }

    @Test
    fun unpaidOrderEndsUnverified() {
        buyStarter(paid = false, Activity.RESULT_OK, "success")
        // Checking an unpaid order takes far longer than the default wait before it gives up,
        // hence the 60-second timeout.
        waitFor("Payment not completed", timeout = 60_000)
    }

    @Test
    fun cancelledPaymentIsNotVerified() {
        buyStarter(paid = false, Activity.RESULT_CANCELED, "cancelled")
        waitUntil { toast() == "Payment cancel" }
    }

    private fun paymentPage() = org.robolectric.Robolectric.buildActivity(PaymentWebViewActivity::class.java,
        PaymentWebViewActivity.intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), "$base/pay/ORD9", "ORD9")).setup().get()

    @Test
    fun paymentPageReturnLinksEndTheActivity() {
        val paid = paymentPage()
        assertTrue(paid.handleUrl("$base/payment-result?order_id=ORD9&status=success"))
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
        assertEquals("success", shadowOf(paid).resultIntent.getStringExtra("status"))
        // No status: not a success; the app asks the server.
        val unknown = paymentPage()
        assertTrue(unknown.handleUrl("$base/payment-result?order_id=ORD9"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).resultCode)
        assertEquals("pending", shadowOf(unknown).resultIntent.getStringExtra("status"))
        val cancelled = paymentPage()
        // An unrelated link returns false, so the page does not react to it.
        assertFalse(cancelled.handleUrl("https://example.com/?s=s"))
        // The intent link is turned into its upi target and started as an activity, and the page
        // stays open for the return link that follows.
        assertTrue(cancelled.handleUrl("intent://pay?pa=rush24@upi#Intent;scheme=upi;end"))
        assertEquals("upi://pay?pa=rush24@upi", shadowOf(cancelled).nextStartedActivity.dataString)
        // The app-scheme return link ends the page like the HTTP one; a cancelled status gives
        // RESULT_CANCELED and keeps the order id.
        assertTrue(cancelled.handleUrl("rush24://payment-complete?order_id=ORD9&status=cancelled"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertEquals("ORD9", shadowOf(cancelled).resultIntent.getStringExtra("order_id"))
    }

    @Test
    fun onlyThePaymentPageCanCloseItThroughTheBridge() {
        val activity = paymentPage()
        activity.webView!!.loadUrl("https://example.com/")
        activity.WebAppBridge().closeWebView()
        // closeWebView is ignored while another site is loaded, so a foreign page cannot end the
        // payment.
        assertFalse(activity.isFinishing)
        activity.webView!!.loadUrl("$base/pay/ORD9")
        activity.WebAppBridge().closeWebView()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Closing through the bridge reports pending, leaving the outcome to the server check.
        assertEquals("pending", shadowOf(activity).resultIntent.getStringExtra("status"))
    }

    @Test
    fun withdrawRefusesBadAmountsThenRecordsIt() {
        start("player@rush24.test")
        click("Wallet")
        click("Withdraw")
        click("Withdraw")
        waitFor("Enter a valid amount")
        type("Amount", "1000")
        type("UPI id", "player@upi")
        click("Withdraw")
        // 1000 is over the 250.00 winnings; withdrawals are limited by winnings, not by the total.
        waitFor("Amount exceeds winnings")
        type("Amount", "50")
        click("Withdraw")
        // Winnings fall from 250.00 to 200.00 after withdrawing 50.
        waitFor("200.00")
        click("History")
        waitFor("Withdrawal to player@upi")
        waitFor("-50.00")
    }
}
