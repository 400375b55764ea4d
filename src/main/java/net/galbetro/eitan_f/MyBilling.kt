/*
 * Wraps a Google Play billing client for one activity and records how the latest purchase flow
 * ended as an integer status. The constructor builds the client with this object as its purchase
 * listener and starts the connection. Play then calls onPurchasesUpdated, which turns the response
 * code and the purchase state into billStatus, sometimes only after an asynchronous
 * acknowledgement. Callers read billStatus to see the outcome.
 */
package net.galbetro.eitan_f

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class MyBilling(activity:Activity) : PurchasesUpdatedListener{
    var billingClient :BillingClient
    /**
     * Starts at 0, which equals BILLING_READY, and only the purchase callbacks change it.
     */
    var billStatus : Int=0
    init {
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // Both connection callbacks are empty, so setup results and disconnects leave billStatus
        // unchanged.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }
    companion object {
        const val BILLING_READY = 0
        const val BILLING_OK = 1
        const val BILLING_NG = 2
        const val BILLING_CANCEL = 3

    }
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (purchases==null)
            billStatus=BILLING_NG
        // OK and ITEM_ALREADY_OWNED lead to BILLING_OK, USER_CANCELED leads to BILLING_CANCEL, and
        // every other code leads to BILLING_NG.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val pch = purchases!![0]
                // Purchases that are not in the PURCHASED state set nothing here, so billStatus
                // keeps its earlier value.
                if (pch.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!pch.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(pch.purchaseToken)
                        // The acknowledgement finishes later, so billStatus changes only when this
                        // callback runs.
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams.build()
                        ) { billingResult ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                billStatus = BILLING_OK
                            } else {
                                billStatus = BILLING_NG
                            }
                        }
                    } else {
                        // A purchase that is already acknowledged counts as success without
                        // sending another request.
                        billStatus = BILLING_OK
                    }

                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                billStatus = BILLING_OK
            BillingClient.BillingResponseCode.USER_CANCELED ->
                billStatus = BILLING_CANCEL
            else ->
                billStatus = BILLING_NG
        }

    }

}
