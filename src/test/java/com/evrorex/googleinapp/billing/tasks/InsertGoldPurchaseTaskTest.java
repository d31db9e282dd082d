/*
 * Tests InsertGoldPurchaseTask with a fixed Gold SKU priced TRY 100.00. Each run uses an anonymous
 * subclass whose onGoldTasCompleted stores the flag, local price and local currency it receives.
 * The helper only constructs the task and then waits for that callback, so the test relies on
 * construction alone starting the work. One test records a live purchase and a testing purchase
 * and checks each field the API received and the endpoint it came to. The other checks that
 * refused inputs and a stopped API report their flags and empty local values.
 */
package com.evrorex.googleinapp.billing.tasks;

import com.android.billingclient.api.SkuDetails;
import com.evrorex.businessworldgobaldergisi.AppRun;
import com.evrorex.businessworldgobaldergisi.AppTestBase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InsertGoldPurchaseTaskTest extends AppTestBase {

    // Runs the task as a caller would and returns what it heard: flag, local price, local currency.
    private static List<String> insert(String userId, String receipt, boolean needTesting) throws JSONException {
        // 100000000 micros is 100 TRY at a million micros per unit, which matches the "100" that
        // the callback and the recorded local_price must show.
        SkuDetails gold = new SkuDetails("{\"productId\":\"com.evrorex.gold.yearly\",\"type\":\"inapp\",\"price\":\"TRY 100.00\","
                + "\"price_amount_micros\":100000000,\"price_currency_code\":\"TRY\",\"title\":\"Gold\"}");
        // The callback runs in an anonymous class, which can only capture effectively final
        // locals, so the result goes into this one-slot array.
        String[][] heard = new String[1][];
        // After the user and receipt, the arguments land in the record as gold_type, country,
        // source, device_type, device_model and advertising_id, as the assertion on the live
        // purchase below checks.
        new InsertGoldPurchaseTask(RuntimeEnvironment.getApplication(), userId, receipt, "yearly", "TR", "android",
                "phone", "Pixel 8", "ad-42", gold, needTesting) {
            @Override
            public void onGoldTasCompleted(String result, String localPrice, String localCurrency) {
                heard[0] = new String[]{result, localPrice, localCurrency};
            }
        };
        AppRun.waitUntil(() -> heard[0] != null);
        return Arrays.asList(heard[0]);
    }

    @Test
    public void liveAndTestPurchasesAreRecordedWithTheirFieldsAndTheSkuLocalPrice() throws Exception {
        assertEquals(Arrays.asList("1", "100", "TRY"), insert("103", "GPA.7001", false));
        // With needTesting set, the purchase is sent to gold-purchase-testing instead of
        // gold-purchase, yet the caller hears the same flag and price.
        assertEquals(Arrays.asList("1", "100", "TRY"), insert("102", "GPA.7002", true));

        // Records keep arrival order, so index 0 is the live purchase made first.
        List<Map<String, String>> gold = api.goldPurchases();
        assertEquals(2, gold.size());
        Map<String, String> live = gold.get(0), test = gold.get(1);
        assertEquals(Arrays.asList("gold-purchase", "live", "103", "com.evrorex.gold.yearly", "GPA.7001", "yearly", "TR", "android", "ad-42", "phone", "Pixel 8", "100", "TRY"),
                Arrays.asList(live.get("endpoint"), live.get("mode"), live.get("id"), live.get("product_id"), live.get("receipt_id"), live.get("gold_type"),
                        live.get("country"), live.get("source"), live.get("advertising_id"), live.get("device_type"), live.get("device_model"),
                        live.get("local_price"), live.get("local_currency")));
        assertEquals(Arrays.asList("gold-purchase-testing", "test", "102", "GPA.7002"),
                Arrays.asList(test.get("endpoint"), test.get("mode"), test.get("id"), test.get("receipt_id")));
    }

    @Test
    public void aRefusedPurchaseHearsTheApiFlagAndAnUnreachableApiHearsMinusTwo() throws Exception {
        // User 999 is refused, so the API flag "0" is passed on.
        assertEquals("0", insert("999", "GPA.7003", false).get(0));
        // A refusal reports empty local price and currency, not the SKU's, as the empty receipt
        // shows.
        assertEquals(Arrays.asList("0", "", ""), insert("103", "", false));
        // Neither refused call leaves a Gold purchase behind.
        assertTrue(api.goldPurchases().isEmpty());

        api.stop();
        // With the API stopped the request cannot be answered, and the task reports "-2" with
        // empty local values.
        assertEquals(Arrays.asList("-2", "", ""), insert("103", "GPA.7004", false));
    }
}
