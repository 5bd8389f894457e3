/*
 * Wraps the bound in-app billing service behind callbacks. startSetup must run first: it binds the
 * service, and queryInventoryAsync, launchPurchaseFlow and consumeAsync all reach it through the
 * service field that the connection sets. Those three share the asyncOperation guard, so only one
 * may run at a time. Query and consume clear the guard before calling their listener, while a
 * started purchase keeps it until the activity passes its result to handleActivityResult. Purchase
 * data reaches callers only after verify has checked its signature against the public key, and
 * disposeWhenFinished unbinds.
 */
package com.tortalor.misterpredictor.classes.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final String TAG = "IabHelper";

    private Context context;
    /**
     * Base64 text of an X.509-encoded RSA public key, decoded afresh by every verify call.
     */
    private String publicKey;
    private boolean debug = false;

    private ServiceConnection serviceConnection;
    /**
     * Set when the connection comes up; null before setup finishes and again after a disconnect or
     * disposeWhenFinished.
     */
    private IInAppBillingService service;

    // the operation running, null when none
    private String asyncOperation;

    /**
     * Both are stored by launchPurchaseFlow. A non-null purchaseListener marks a purchase whose
     * result is still awaited, and only a result carrying the same request code is taken as its
     * own.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, which lives as long as the service binding, rather than
        // the caller's context, which may be an Activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Binding is asynchronous: the listener hears from onServiceConnected, or at once, before this
     * method returns, when the bind is refused.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder; setup is then reported as unavailable
                // with code 3, and the service field stays null.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks about version 3 of the billing API for one-time "inapp" items. A
                    // response of 0 means supported, and any other code is passed on as the
                    // result's code.
                    int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Error checking for billing support."));
                } catch (RemoteException e) {
                    // Remote failures get the helper's own code -1001, the same code every method
                    // here uses for a RemoteException.
                    listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; the connection stays registered, so a
                // later reconnect runs onServiceConnected and the setup listener again.
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService requires on Android 5.0
        // and later.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Clearing the connection here lets disposeWhenFinished skip unbinding something that
            // was never bound.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Runs on the calling thread and calls the listener before returning. When another operation
     * holds the guard it throws IabAsyncInProgressException without calling the listener.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        try {
            // The null continuation token asks for owned items from the start, and the response is
            // read once, with no further paging.
            Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                result = new IabResult(response, "Error refreshing inventory (querying owned items).");
            } else {
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signatures are matched by index. An item that fails verification is
                // skipped while the result stays a success. Items are keyed by SKU, so a later
                // item with the same SKU replaces an earlier one.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        Purchase purchase = new Purchase(data.get(i));
                        inventory.purchases.put(purchase.getSku(), purchase);
                    } else {
                        logDebug("Owned item left out: signature verification failed.");
                    }
                }
            }
        } catch (RemoteException e) {
            // On either exception the listener still gets the inventory, holding whatever items
            // were added before the failure.
            result = new IabResult(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
        // The guard is cleared before the listener runs, so the listener may start the next
        // operation itself.
        flagEndAsync();
        listener.onQueryInventoryFinished(result, inventory);
    }

    /**
     * On success this returns with the guard still set and without calling the listener; the
     * outcome arrives later through handleActivityResult. On any failure the guard is cleared and
     * the listener gets a null purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntent = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", developerPayload);
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // Request code and listener are saved before the purchase screen starts, so the
                // result delivered for it finds them in place.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // The fill-in intent is empty and the three zeros are the flags mask, flags values
                // and extra flags, so the pending intent is sent as built.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item.");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(-1001, "Remote exception while starting purchase flow.");
        }
        purchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false and changes nothing when no purchase is waiting or the request code differs,
     * so the activity can handle that result itself; true means the result was used here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;

        // The listener is taken and cleared, and the guard freed, before any checks, so every
        // matched result ends the flow and the callback can start another purchase.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        Purchase purchase = null;
        IabResult result;
        // The checks run in this order, so a cancel is reported as -1005 even when data carries a
        // code. A missing RESPONSE_CODE reads as 0 and falls through; for example RESULT_OK with
        // RESPONSE_CODE 7 gives a result with code 7.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User cancelled.");
        } else if (data == null) {
            result = new IabResult(-1002, "Null data in IAB result.");
        } else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(-1006, "Unknown purchase response.");
        } else if (!verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            result = new IabResult(-1003, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new IabResult(0, "Success.");
            } catch (JSONException e) {
                result = new IabResult(-1002, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Calls the service on the calling thread with the token read from the purchase data; the
     * service's response becomes the result's code, 0 meaning consumed.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        IabResult result;
        try {
            int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
            result = new IabResult(response, response == 0 ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            result = new IabResult(-1001, "Remote exception while consuming.");
        }
        flagEndAsync();
        listener.onConsumeFinished(purchase, result);
    }

    /**
     * Unbinds only when a bind succeeded, so it may be called even if setup failed; afterwards
     * setup must run again before any other call.
     */
    public void disposeWhenFinished() {
        if (serviceConnection != null) context.unbindService(serviceConnection);
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    // true only when the signature over the purchase data checks against the public key
    private boolean verify(String purchaseData, String signature) {
        // Any failure, such as a null argument, bad Base64 or an unusable key, lands in the catch
        // below, so verify never throws.
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as received, so
            // the string must not be reparsed or reformatted before this.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * When this throws, the message names both the refused operation and the running one, and the
     * caller's listener is never called.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String message) {
        if (debug) Log.d(TAG, message);
    }
}
