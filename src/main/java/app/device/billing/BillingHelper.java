/*
 * Wraps one BillingClient whose purchase updates come back to this class. startConnection must run
 * first; on a successful setup it queries both premium SKUs' details and checks the owned in-app
 * purchases. The listener receives the SKU details, which the caller passes back into
 * launchPurchaseFlow. Each pass through handlePurchases ends in one onPurchaseAcknowledged call,
 * which is true only for a purchased premium SKU that is or becomes acknowledged.
 */
package app.device.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drabenia.customnavbar.activities.NavMainActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Play Billing client of the upgrade button: fetches the premium SKU details, runs the purchase
 * flow and reports the premium state once a premium purchase is acknowledged (false without one).
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String TAG = "BillingHelper";
    /**
     * Both SKU constants count as premium; the list drives both the details query and the purchase
     * filter.
     */
    private static final List<String> PREMIUM_SKUS = Arrays.asList(NavMainActivity.SKU_PREMIUM_NEW, NavMainActivity.SKU_PREMIUM);

    public interface BillingListener {
        void onSkuDetailsReceived(List<SkuDetails> skuDetailsList);

        void onPurchaseAcknowledged(boolean isPremium);
    }

    private final Context context;
    private final BillingListener listener;
    private final BillingClient billingClient;

    public BillingHelper(Context context, BillingListener listener, boolean checkOwnedPurchases) {
        this.context = context;
        this.listener = listener;
        // Registers this class as the purchase listener. Pending purchases are accepted, but
        // handlePurchases skips them because their state is not PURCHASED.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup nothing but a log happens, so the listener hears neither SKU
                // details nor premium state from this connection.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "setup failed " + billingResult.getResponseCode());
                    return;
                }
                querySkuDetails();
                // The details query runs asynchronously, so the premium state may reach the
                // listener before or after the SKU details.
                handlePurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; another startConnection call is needed to connect again.
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(PREMIUM_SKUS)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // On an error or a null list the listener is not called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    listener.onSkuDetailsReceived(skuDetailsList);
                }
            }
        });
    }

    /**
     * Does nothing until the SKU details have arrived.
     */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        // Null until onSkuDetailsReceived has delivered details to the caller.
        if (skuDetails == null) {
            Log.d(TAG, "no SKU details yet");
            return;
        }
        // The flow needs an Activity, so the context given to the constructor must be one or this
        // cast throws ClassCastException.
        billingClient.launchBillingFlow((Activity) context, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * A flow that ends without a purchase (cancelled, already owned, error) re-checks the owned
     * purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
        // Example: a cancelled flow (USER_CANCELED) re-queries the owned purchases, so a premium
        // SKU bought earlier still reports true.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        } else {
            handlePurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        }
    }

    /**
     * Premium only for a purchased premium SKU; one not yet acknowledged is acknowledged first.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Skips other SKUs and purchases in any state other than PURCHASED.
                if (!PREMIUM_SKUS.contains(purchase.getSku())
                        || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // The first matching purchase that is already acknowledged settles the answer at
                // once.
                if (purchase.isAcknowledged()) {
                    listener.onPurchaseAcknowledged(true);
                    return;
                }
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Acknowledging is asynchronous, and its result decides the report: OK gives true,
                // and any other code gives false even though the purchase exists.
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        listener.onPurchaseAcknowledged(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                    }
                });
                // Stops at the first unacknowledged premium purchase; any later ones in the list
                // are left untouched.
                return;
            }
        }
        // Reached for a null or empty list or when no premium purchase is in the PURCHASED state.
        listener.onPurchaseAcknowledged(false);
    }
}
