// Stand-in for Google Play's billing service (bound with action "com.android.vending.billing.InAppBillingService.BIND").
// It takes no payments: billing is supported, nothing is owned, a purchase is refused (item unavailable).
// Only test code sets paid = true: then a purchase answers OK, with a signature the stand-in cannot make valid.
package billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;

public class playBillingStandIn extends IInAppBillingService.Stub {

    public static boolean paid = false;

    private static String purchaseData;
    private static String purchaseSignature;

    private Context context;

    public playBillingStandIn(Context context) {
        this.context = context;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!paid) {
            bundle.putInt("RESPONSE_CODE", 4); // item unavailable
            return bundle;
        }
        try {
            long n = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("orderId", "standin." + n);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", "token." + n);
            purchaseData = json.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        byte[] random = new byte[256];
        new SecureRandom().nextBytes(random);
        purchaseSignature = Base64.encodeToString(random, Base64.NO_WRAP);
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8; // item not owned
    }

    // the result the purchase screen returns to the app after a paid getBuyIntent
    public static Intent lastPurchaseResult() {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        data.putExtra("INAPP_DATA_SIGNATURE", purchaseSignature);
        return data;
    }
}
