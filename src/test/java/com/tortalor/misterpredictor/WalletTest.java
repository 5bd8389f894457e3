/*
 * Drives the wallet (purchasesActivity), opened from the drawer, against the playBillingStandIn
 * class. The buy button shows only after the inventory query has enabled the four coin packages,
 * and each outcome is read from the latest alert dialog. The first test checks the refusals when
 * nothing is paid. The second makes the billing side report a paid purchase, feeds the result back
 * through onActivityResult and checks that the user's coins on the backend stay at 20.
 */
package com.tortalor.misterpredictor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.tortalor.misterpredictor.classes.prototype;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import billing.playBillingStandIn;

/** Job 18: the wallet, against the Play billing stand-in. */
public class WalletTest extends AppHost {

    /**
     * Layout ids of the 100, 330, 600 and 1500 coin packages, in that order.
     */
    private static final int[] PACKAGES = {R.id.lytCoins_100, R.id.lytCoins_330, R.id.lytCoins_600, R.id.lytCoins_1500};

    /** The wallet opened from the drawer, once its inventory query has enabled the packages. */
    private static purchasesActivity wallet(mainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallet, 0);
        purchasesActivity wallet = follow(purchasesActivity.class);
        waitFor(() -> wallet.findViewById(R.id.btnPurchase).getVisibility() == View.VISIBLE);
        return wallet;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void walletRefusesNoPackageAndComesBackUnpaid() {
        purchasesActivity wallet = wallet(DrawerScreensTest.main("cartera.uno@correo.example"));
        for (int id : PACKAGES)
            assertEquals(View.VISIBLE, wallet.findViewById(id).getVisibility());
        assertTrue(texts(wallet).containsAll(Arrays.asList("100 Monedas", "$1", "1500 Monedas", "$10", "COMPRAR")));

        wallet.findViewById(R.id.btnPurchase).performClick();
        assertEquals("Debe de seleccionar un paquete a comprar.", alert());

        wallet.findViewById(R.id.lytCoins_330).performClick();
        wallet.findViewById(R.id.btnPurchase).performClick();
        // With a package selected but nothing paid, the generic error is shown and no purchase
        // screen is started.
        assertEquals("Ha ocurrido un error, por favor intente mas tarde.", alert());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseIsRefusedBySignatureCheck() throws Exception {
        mainActivity main = DrawerScreensTest.main("cartera.dos@correo.example");
        String uid = prototype.getUserValue(main, "UID");
        purchasesActivity wallet = wallet(main);
        // paid is a static switch, so finally sets it back even if a step fails, keeping later
        // tests unpaid.
        playBillingStandIn.paid = true;
        try {
            wallet.findViewById(R.id.lytCoins_100).performClick();
            wallet.findViewById(R.id.btnPurchase).performClick();
            Intent purchaseScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.android.vending.billing.PURCHASE", purchaseScreen.getAction());
            // No real purchase screen returns here, so the result is handed to the activity
            // directly with request code 10001.
            wallet.onActivityResult(10001, Activity.RESULT_OK, playBillingStandIn.lastPurchaseResult());
        } finally {
            playBillingStandIn.paid = false;
        }
        assertEquals("Ha ocurrido un error, por favor intente mas tarde.", alert());
        // Half a second is waited out so that any coin update the app might send has reached the
        // backend before the total is read.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(20, SettingsTest.user(uid).getInt("coins_total"));
    }
}
