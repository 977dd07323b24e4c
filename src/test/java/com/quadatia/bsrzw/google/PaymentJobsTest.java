/*
 * Runs recharge flows end to end. _recharge takes a '#'-separated string, and the SDK records an
 * order with the server before it either starts the store's buy intent, shows the pay dialog when
 * the MOL switch is on, or opens a web payment dialog when official mode is on. Buy intents are
 * answered through answer and paid. The tests then check the server's recorded order and payment
 * fields, Adjust revenue logs, and the stored fill orders. In RECHARGE, sku gem100, amount 199
 * (sent as "1.99"), count 10 and cp order cp-1 show up in the order request.
 */
package com.quadatia.bsrzw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Recharges as the game asks for them: Google Pay, the pay dialog with MOL, the official web
 * payment, and the repair of an order whose payment didn't reach the server.
 */
public class PaymentJobsTest extends GameTestBase {
    private static final String RECHARGE = "x#gem100#Hero#199#10#cp-1";

    /**
     * The order the SDK created for the recharge, once the store's buy intent is started.
     */
    private Map<String, String> orderAndBuyIntent(String username) {
        // The username check ties the order to this test's login, and the wait also requires the
        // buy intent to be queued, since the order comes before it.
        waitFor(() -> server.lastRequest("order") != null && username.equals(server.lastRequest("order").get("username"))
                && shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent buy = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The sku is the second field of the recharge string.
        assertEquals("gem100", buy.getStringExtra("sku"));
        return server.lastRequest("order");
    }

    /**
     * A paid answer of the store, which only a test gives.
     */
    private static Intent paid(String token) {
        // The empty-token variant is used where the consume must fail.
        return new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"gem100\",\"purchaseToken\":\"" + token + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
    }

    @Test
    public void googlePayOrdersThenTheStoreAnswersUnpaid() {
        loggedIn("payer001");
        activity._recharge(RECHARGE);
        Map<String, String> order = orderAndBuyIntent("payer001");
        assertEquals("2", order.get("pay_type"));
        assertEquals("1.99", order.get("order_amount"));
        assertEquals("10", order.get("product_count"));
        assertEquals("USD", order.get("order_currency"));
        assertEquals("cp-1", order.get("cp_orderid"));
        // A cancelled purchase logs "Error purchasing" and never reaches revenue tracking.
        answer(Activity.RESULT_CANCELED, null);
        assertTrue(logged("InnotechSDK", "Error purchasing"));
        assertFalse(logged("Adjust", "adrevn"));
    }

    @Test
    public void aPaidPurchaseIsConsumedAndSettled() {
        loggedIn("payer002");
        activity._recharge(RECHARGE);
        orderAndBuyIntent("payer002");
        answer(Activity.RESULT_OK, paid("purchase-token"));
        // Revenue is logged only after consume and settle; 199 becomes 1.99 USD.
        waitFor(() -> logged("Adjust", "trackEvent adrevn revenue 1.99 USD"));
        Map<String, String> payment = server.lastRequest("payment");
        assertEquals("GPA.1", payment.get("partner_orderid"));
        assertEquals("signature", payment.get("data_signature"));
        assertTrue(server.isPaid(payment.get("orderid")));
    }

    @Test
    public void aPaymentTheServerMissesIsRetriedFourTimes() {
        loggedIn("payer006");
        activity._recharge(RECHARGE);
        orderAndBuyIntent("payer006");
        // Set before the answer, so every payment report fails; five error logs are the first
        // attempt plus four retries.
        server.setUnavailable(true);
        answer(Activity.RESULT_OK, paid("purchase-token-6"));
        String failed = activity.getString(R.string.uh_error_payment);
        waitFor(() -> countLogs("InnotechSDK", failed) == 5);
        // The pause and extra idle give any sixth attempt time to happen, so the count of 5 shows
        // the retries stop there.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
        assertEquals(5, countLogs("InnotechSDK", failed));
        assertFalse(logged("Adjust", "adrevn"));
    }

    @Test
    public void aFailedConsumeIsRepairedByTheHeartbeat() throws Exception {
        loggedIn("payer003");
        // A server id must be set before the heartbeat can run, so a role is created first.
        activity._createRole("{\"roleName\":\"Hero\",\"roleId\":\"5\",\"serverName\":\"S\",\"serverId\":\"s5\"}");
        waitFor(() -> "s5".equals(CommonExtraModel.getInstance().getServerid()) && !unityMessages("createRoleNameCallback").isEmpty());
        activity._recharge(RECHARGE);
        orderAndBuyIntent("payer003");
        // An empty purchase token leaves the order unsettled on the server, while a fill order is
        // stored locally with the store's order id.
        answer(Activity.RESULT_OK, paid(""));
        waitFor(() -> !Utils.getFillOrders().isEmpty());
        FillOrdersModel stored = Utils.getFillOrders().get(0);
        String orderid = stored.getOrderid();
        assertFalse(server.isPaid(orderid));
        assertEquals("GPA.1", stored.getPartner_orderid());

        // Starting AlarmService by hand runs one heartbeat, which resends the stored order,
        // reports code "1" through repayCallback and empties the fill orders.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        waitFor(() -> !unityMessages("repayCallback").isEmpty());
        assertEquals(orderid, unityMessages("repayCallback").get(0).getString("orderid"));
        assertEquals("1", unityMessages("repayCallback").get(0).getString("code"));
        assertTrue(server.isPaid(orderid));
        assertTrue(Utils.getFillOrders().isEmpty());
    }

    @Test
    public void payDialogOffersMolWalletAndPointCard() {
        // With the MOL switch on, recharge shows the pay dialog instead of starting the buy
        // intent.
        server.setMolPaySwitch(true);
        loggedIn("payer004");
        activity._recharge("x#gem100#Hero#1999#10#cp-1");
        Dialog pay = waitForDialogWith(R.id.iv_wallet);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_point_card).getVisibility());
        click(pay, R.id.iv_wallet);
        // The error log marks the end of the wallet flow. The order has pay_type 3, and the amount
        // 1999 reaches the MOL log unscaled.
        waitFor(() -> logged("InnotechSDK", activity.getString(R.string.uh_error_payment)));
        assertEquals("3", server.lastRequest("order").get("pay_type"));
        assertEquals("payer004", server.lastRequest("order").get("username"));
        assertTrue(logged("MOLPayment", "amount=1999"));

        activity._recharge(RECHARGE);
        // The point card choice sends pay_type 4 with order_amount "-1" and tracks no revenue.
        click(waitForDialogWith(R.id.iv_point_card), R.id.iv_point_card);
        waitFor(() -> "4".equals(server.lastRequest("order").get("pay_type")));
        assertEquals("-1", server.lastRequest("order").get("order_amount"));
        assertFalse(logged("Adjust", "adrevn"));
    }

    @Test
    public void officialPaymentPostsTheBillingFormAndSettlesOnThePagesWord() throws Exception {
        loggedIn("payer005");
        // Official mode makes recharge record pay_type 5 and show a web view dialog.
        InnotechSDK.enabledOfficial(true);
        activity._recharge(RECHARGE);
        Dialog ocean = waitForDialogWith(R.id.webView);
        waitFor(() -> server.lastRequest("order") != null && "payer005".equals(server.lastRequest("order").get("username")));
        assertEquals("5", server.lastRequest("order").get("pay_type"));
        WebView web = ocean.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getJavascriptInterface("OceanPaymentJS") != null);
        Object js = shadowOf(web).getJavascriptInterface("OceanPaymentJS");
        // Calls onPayment through reflection the way the page's script would, which settles the
        // order and closes the dialog.
        java.lang.reflect.Method onPayment = js.getClass().getMethod("onPayment");
        onPayment.setAccessible(true);
        onPayment.invoke(js);
        waitFor(() -> logged("Adjust", "trackEvent adrevn revenue 1.99 USD"));
        assertTrue(server.isPaid(server.lastRequest("oceanPayment").get("orderid")));
        assertFalse(ocean.isShowing());
    }
}
