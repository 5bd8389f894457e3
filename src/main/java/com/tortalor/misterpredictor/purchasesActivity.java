/*
 * Coin shop screen built on Google Play in-app billing through IabHelper. onCreate hides the four
 * package tiles behind a loading dialog, defines the inventory, consume and purchase listeners,
 * then starts helper setup. Setup registers a purchases-updated receiver and queries the
 * inventory, and the shop is shown only when no owned, verified package is left to consume.
 * Tapping a tile stores its coin count, and the purchase button maps that count to a SKU and
 * launches the billing flow. A verified purchase is consumed at once, and a successful consume is
 * posted to the server and followed by a user-data refresh.
 */
package com.tortalor.misterpredictor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.classes.util.IabBroadcastReceiver;
import com.tortalor.misterpredictor.classes.util.IabHelper;
import com.tortalor.misterpredictor.classes.util.IabResult;
import com.tortalor.misterpredictor.classes.util.Inventory;
import com.tortalor.misterpredictor.classes.util.Purchase;

import org.json.JSONObject;

public class purchasesActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Kept for dialogs, stored user values and the billing flow, all of which take an Activity.
     */
    private Activity activity;
    private ProgressDialog pd;

    private LinearLayout lytCoins_100;
    private LinearLayout lytCoins_330;
    private LinearLayout lytCoins_600;
    private LinearLayout lytCoins_1500;

    private ImageView imgCoins_100;
    private ImageView imgCoins_330;
    private ImageView imgCoins_600;
    private ImageView imgCoins_1500;

    private TextView txtCoins_100;
    private TextView txtCoins_100_sub;

    private TextView txtCoins_330;
    private TextView txtCoins_330_sub;

    private TextView txtCoins_600;
    private TextView txtCoins_600_sub;

    private TextView txtCoins_1500;
    private TextView txtCoins_1500_sub;

    private Button btnPurchase;

    /**
     * Set to null in onDestroy; every billing callback checks for null first, so results arriving
     * after disposal are dropped.
     */
    private IabHelper iabHelper;
    private IabBroadcastReceiver iabBroadcastReceiver;
    /**
     * These listeners are assigned in onCreate before startSetup, so they already exist when
     * setup, a query or a purchase calls them.
     */
    private IabHelper.QueryInventoryFinishedListener iabQueryInventoryFinishedListener;
    private IabHelper.OnConsumeFinishedListener iabOnConsumeFinishedListener;
    private IabHelper.OnIabPurchaseFinishedListener iabOnIabPurchaseFinishedListener;


    private String TAG = "purchasesActivity";
    /**
     * Product ids sent to the billing flow; the consume and purchase listeners switch on the same
     * literal strings, so a change here must be matched in those cases.
     */
    private String sku_Coins100 = "coins_100";
    private String sku_Coins330 = "coins_330";
    private String sku_Coins600 = "coins_600";
    private String sku_Coins1500 = "coins_1500";

    /**
     * Passed to launchPurchaseFlow; onActivityResult hands results to the helper, which recognises
     * them by this code.
     */
    private int purchaseRequestCode = 10001;

    /**
     * Coin count of the selected tile, 0 when nothing is selected; the purchase button switches on
     * it to choose the SKU.
     */
    private int purchasePackage = 0;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchases);

        getSupportActionBar().setTitle("Cartera");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        pd = prototype.getLoadingDialog(activity,"Cargando..");

        btnPurchase = (Button) findViewById(R.id.btnPurchase);
        imgCoins_100 = (ImageView) findViewById(R.id.imgCoins_100);
        imgCoins_330 = (ImageView) findViewById(R.id.imgCoins_330);
        imgCoins_600 = (ImageView) findViewById(R.id.imgCoins_600);
        imgCoins_1500 = (ImageView) findViewById(R.id.imgCoins_1500);
        txtCoins_100 = (TextView) findViewById(R.id.txtCoins_100);
        txtCoins_100_sub = (TextView) findViewById(R.id.txtCoins_100_sub);
        txtCoins_330 = (TextView) findViewById(R.id.txtCoins_330);
        txtCoins_330_sub = (TextView) findViewById(R.id.txtCoins_330_sub);
        txtCoins_600 = (TextView) findViewById(R.id.txtCoins_600);
        txtCoins_600_sub = (TextView) findViewById(R.id.txtCoins_600_sub);
        txtCoins_1500 = (TextView) findViewById(R.id.txtCoins_1500);
        txtCoins_1500_sub = (TextView) findViewById(R.id.txtCoins_1500_sub);
        lytCoins_100 = (LinearLayout) findViewById(R.id.lytCoins_100);
        lytCoins_330 = (LinearLayout) findViewById(R.id.lytCoins_330);
        lytCoins_600 = (LinearLayout) findViewById(R.id.lytCoins_600);
        lytCoins_1500 = (LinearLayout) findViewById(R.id.lytCoins_1500);


        // Each tile only records a selection; buying happens through the purchase button.
        lytCoins_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPackage(100);
            }
        });

        lytCoins_330.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPackage(330);
            }
        });

        lytCoins_600.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPackage(600);
            }
        });

        lytCoins_1500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPackage(1500);
            }
        });

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the selected coin count to its SKU. A count of 0 shows a prompt, and any
                // other unlisted value does nothing.
                switch (purchasePackage){
                    case 0:
                        complain("Debe de seleccionar un paquete a comprar.");
                        break;
                    case 100:
                        doPurchase(sku_Coins100);
                        break;
                    case 330:
                        doPurchase(sku_Coins330);
                        break;
                    case 600:
                        doPurchase(sku_Coins600);
                        break;
                    case 1500:
                        doPurchase(sku_Coins1500);
                        break;
                }
            }
        });

        // Starts with no selection and the shop hidden behind the loading dialog until the
        // inventory check enables it.
        setPackage(0);
        enableUI(false);

        iabQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                logthis(TAG,"Query inventory finished.");
                // Results that arrive after onDestroy has nulled the helper are dropped.
                if (iabHelper == null) return;
                if (result.isFailure()) {
                    complain("Error al buscar inventario: " + result);
                    return;
                }

                logthis(TAG,"Query inventory was successful.");

                String[] skus = { sku_Coins100, sku_Coins330, sku_Coins600, sku_Coins1500 };

                // Stops at the first owned SKU whose payload verifies, starts its consume and
                // returns without enabling the UI. Owned items that fail verification are skipped.
                for (int i=0; i < skus.length; i++) {
                    String skuString = skus[i];
                    // consume the first owned, verified purchase
                    Purchase skuPurchase = inventory.getPurchase(skuString);
                    if (skuPurchase != null && verifyDeveloperPayload(skuPurchase)) {
                        logthis(TAG, "Item: " + skuString + " | Consuming it.");
                        try {
                            // consumeAsync throws if another helper operation is still running;
                            // the error is shown and reported, and the loop still returns.
                            iabHelper.consumeAsync(inventory.getPurchase(skuString), iabOnConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consumiendo " + skuString + ". Otra operacion asincrona esta en proceso.");
                            prototype.reportCrash(e);
                        }
                        return;
                    }
                }

                // Reached only when no owned, verified package needed consuming.
                logthis(TAG,"Initial inventory query finished; enabling main UI.");
                enableUI(true);

            }
        };

        iabOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                logthis(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);

                // if we were disposed of in the meantime, quit.
                if (iabHelper == null) return;

                if (result.isSuccess()) {

                    // Price and coins stay 0 for a SKU outside the four cases, and that pair of
                    // zeros is still posted. For example, coins_600 gives price 5 and coins 600.
                    int price = 0;
                    int coins = 0;
                    switch (purchase.getSku()){
                        case "coins_100":
                            logthis(TAG,"Consumption of 100 Coins.");
                            price = 1; coins = 100;
                            break;
                        case "coins_330":
                            logthis(TAG,"Consumption of 330 Coins.");
                            price = 3; coins = 330;
                            break;
                        case "coins_600":
                            logthis(TAG,"Consumption of 600 Coins.");
                            price = 5; coins = 600;
                            break;
                        case "coins_1500":
                            logthis(TAG,"Consumption of 1500 Coins.");
                            price = 10; coins = 1500;
                            break;
                    }

                    // The store's order id identifies this transaction to the server.
                    String transaction_id = purchase.getOrderId();

                    // add purchase
                    String URL = "https://api.service.example/misterpredictor/api/coins/buy/";
                    // For example, UID u1 consuming coins_330 gives
                    // user_id=u1&transaction_id=<order id>&price=3&coins=330.
                    String params = "user_id=" + prototype.getUserValue(activity,"UID") + "&transaction_id=" + transaction_id + "&price=" + price + "&coins=" + coins;

                    // The reply listener is empty, so the server's answer to this post is not
                    // read.
                    StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    });

                    app().addToRequestQueue(sr);

                    // The user-data refresh below runs right after the post is queued, without
                    // waiting for the server's reply.
                    logthis(TAG,"Consumption successful. Provisioning.");

                    // update user data
                    mainActivity.executeUserDataHandler(true);

                }
                else {
                    // A failed consume leaves the item owned, so the next inventory query, on a
                    // later setup or broadcast, finds it and tries to consume it again.
                    complain("Error consumiendo: " + result);
                }

                logthis(TAG,"End consumption flow.");

            }
        };

        iabOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                logthis(TAG,"Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (iabHelper == null) return;

                // Failures show a generic message, except response -1005, which returns without
                // any dialog.
                if (result.isFailure()) {
                    // IABHELPER_USER_CANCELLED
                    if(result.getResponse() != -1005){
                        complain("Ha ocurrido un error, por favor intente mas tarde.");
                    }
                    return;
                }

                // The payload returned by the store must equal the one doPurchase sent: the user's
                // UID followed by the SKU.
                if (!verifyDeveloperPayload(purchase)) {
                    complain("Error al comprar: La verificacion de autenticidad ha fallado.");
                    return;
                }

                logthis(TAG,"Purchase successful.");

                int coins = 0;

                // This count only feeds the success message; the amounts sent to the server are
                // set in the consume listener.
                switch (purchase.getSku()){
                    case "coins_100":
                        logthis(TAG,"Purchase is 100 Coins.");
                        coins = 100;
                        break;
                    case "coins_330":
                        coins = 330;
                        break;
                    case "coins_600":
                        coins = 600;
                        break;
                    case "coins_1500":
                        coins = 1500;
                        break;
                }

                alert("Acaba de adquirir exitosamente " + coins + " Coins.");

                try {
                    // Consuming makes the SKU purchasable again and leads to the server post in
                    // the consume listener.
                    iabHelper.consumeAsync(purchase, iabOnConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consumiendo " + purchase.getSku() + ". Otra operacion asincrona esta en proceso.");
                }
            }
        };

        // Create the helper, passing it our context and the public key to verify signatures with
        logthis(TAG,"Creating IAB helper.");
        iabHelper = new IabHelper(this, getString(R.string.base64EncodedPublicKey));

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        logthis(TAG,"Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                logthis(TAG,"Setup finished.");

                // If setup fails, the shop stays hidden behind the loading dialog.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Hubo un problema inicializando inAppBilling: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                iabBroadcastReceiver = new IabBroadcastReceiver(purchasesActivity.this);
                // When this broadcast arrives, the receiver calls receivedBroadcast, which reruns
                // the inventory query.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(iabBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                logthis(TAG,"Setup successful. Querying inventory.");
                try {
                    // First inventory query. Its listener either consumes a leftover package or
                    // enables the UI.
                    iabHelper.queryInventoryAsync(iabQueryInventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error adquiriendo inventario. Otra operacion asincrona esta en proceso.");
                    prototype.reportCrash(e);
                }

            }
        });

    }

    /**************************************************************************************************************************
     *
     * Menu Events
     *
     **************************************************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**************************************************************************************************************************
     *
     * Events
     *
     **************************************************************************************************************************/

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (iabBroadcastReceiver != null) {
            // The receiver exists only if setup succeeded, hence the null check before
            // unregistering.
            unregisterReceiver(iabBroadcastReceiver);
        }

        // very important:
        logthis(TAG,"Destroying helper.");
        if (iabHelper != null) {
            // disposeWhenFinished lets any running operation complete before releasing. Nulling
            // the field makes pending callbacks return early.
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
    }

    /**
     * Called by IabBroadcastReceiver when purchases change. It reruns the same inventory query,
     * and if another operation is still in progress it shows an alert and reports the error.
     */
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        logthis(TAG,"Received broadcast notification. Querying inventory.");
        try {
            iabHelper.queryInventoryAsync(iabQueryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error adquiriendo inventario. Otra operacion asincrona esta en proceso.");
            prototype.reportCrash(e);
        }
    }

    // onActivityResult handles return from billing flow
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logthis(TAG,"onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Once the helper is disposed, results are dropped and are not passed on to the
        // superclass.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            logthis(TAG,"onActivityResult handled by IABUtil.");
        }
    }

    /**************************************************************************************************************************
     *
     * Class Methods
     *
     **************************************************************************************************************************/

    public appController app() {
        return appController.getInstance();
    }

    /**
     * Rebuilds the expected payload with the same formula doPurchase uses, UID plus SKU, and
     * compares it with the store's payload. For example, UID u1 and SKU coins_100 give
     * u1coins_100; a null or different payload returns false.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {

        String responsePayload = purchase.getDeveloperPayload();

        // in order to verify the payload generate it here,
        // and compare it to the one in response

        String myPayload = prototype.getUserValue(activity,"UID") + purchase.getSku();

        if(responsePayload != null && responsePayload.equals(myPayload)){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Launches the store purchase flow with a UID-plus-SKU payload, then clears the selection at
     * once, so the next purchase needs a new tile choice. The outcome arrives later in the
     * purchase listener, by way of onActivityResult.
     */
    public void doPurchase(String sku) {

        logthis(TAG,"Launching purchase flow for " + sku + ".");

        // payload checked later by verifyDeveloperPayload()
        String payload = prototype.getUserValue(activity,"UID") + sku;

        try {
            iabHelper.launchPurchaseFlow(activity, sku, purchaseRequestCode, iabOnIabPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error iniciando formulario de compras. Otra operacion asincrona esta en proceso.");
            prototype.reportCrash(e);
        }

        setPackage(0);

    }

    /**
     * Routes billing log lines through prototype.log under the given tag.
     */
    public void logthis(String tag, String msg){
        prototype.log(tag, msg);
    }

    /**
     * Complaints use the same OK dialog as alerts.
     */
    public void complain(String message) {
        alert(message);
    }

    /**
     * Modal message with a single OK button that only dismisses it; it needs activity, which
     * onCreate sets first.
     */
    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * false shows the loading dialog and hides the tiles and button as INVISIBLE, so the layout
     * keeps their space; true dismisses the dialog and shows them again.
     */
    public void enableUI(boolean status){

        if(status){
            pd.dismiss();
        }else{
            pd.show();
        }

        int status_value = (status ? View.VISIBLE : View.INVISIBLE);

        lytCoins_100.setVisibility(status_value);
        lytCoins_330.setVisibility(status_value);
        lytCoins_600.setVisibility(status_value);
        lytCoins_1500.setVisibility(status_value);

        btnPurchase.setVisibility(status_value);

    }

    /**
     * Resets all four tiles to the normal look, then highlights the one matching coins; 0 or any
     * other value leaves none highlighted. For example, setPackage(600) stores 600 and gives only
     * the 600 tile the selected drawable and white text.
     */
    public void setPackage(int coins){

        purchasePackage = coins;

        imgCoins_100.setImageResource(R.drawable.btn_normal);
        txtCoins_100.setTextColor(Color.parseColor("#303030"));
        txtCoins_100_sub.setTextColor(Color.parseColor("#303030"));
        imgCoins_330.setImageResource(R.drawable.btn_normal);
        txtCoins_330.setTextColor(Color.parseColor("#303030"));
        txtCoins_330_sub.setTextColor(Color.parseColor("#303030"));
        imgCoins_600.setImageResource(R.drawable.btn_normal);
        txtCoins_600.setTextColor(Color.parseColor("#303030"));
        txtCoins_600_sub.setTextColor(Color.parseColor("#303030"));
        imgCoins_1500.setImageResource(R.drawable.btn_normal);
        txtCoins_1500.setTextColor(Color.parseColor("#303030"));
        txtCoins_1500_sub.setTextColor(Color.parseColor("#303030"));

        switch (coins){
            case 100:
                imgCoins_100.setImageResource(R.drawable.btn_selected);
                txtCoins_100.setTextColor(Color.parseColor("#FFFFFF"));
                txtCoins_100_sub.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 330:
                imgCoins_330.setImageResource(R.drawable.btn_selected);
                txtCoins_330.setTextColor(Color.parseColor("#FFFFFF"));
                txtCoins_330_sub.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 600:
                imgCoins_600.setImageResource(R.drawable.btn_selected);
                txtCoins_600.setTextColor(Color.parseColor("#FFFFFF"));
                txtCoins_600_sub.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 1500:
                imgCoins_1500.setImageResource(R.drawable.btn_selected);
                txtCoins_1500.setTextColor(Color.parseColor("#FFFFFF"));
                txtCoins_1500_sub.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }

    }

}
