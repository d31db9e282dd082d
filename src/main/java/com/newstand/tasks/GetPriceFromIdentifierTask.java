/*
 * Works on a pool thread over one range of an issue list. It collects each issue's price
 * identifier, asks Play for all of them in one inventory query and builds one SingleIssuePrice per
 * issue, keeping the range's order. onPostExecute hands the list to the listener together with the
 * range bounds and the special-issue flag, so the caller can tell which rows the prices belong to.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.SkuDetails;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.Issues;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Play's price where Google Play knows the issue's identifier, else its USD price in the local currency.
public class GetPriceFromIdentifierTask {

    public GetPriceFromIdentifierTask(final IPriceFromIdentifier listener, final IabHelper helper, final GetPriceFromIdentifier identifier) {
        new AsyncTask<Void, Void, ArrayList<SingleIssuePrice>>() {
            @Override
            protected ArrayList<SingleIssuePrice> doInBackground(Void... params) {
                // subList excludes the end, so a start of 0 and an end of 3 price issues 0, 1 and
                // 2.
                List<Issues> issues = identifier.getIssuesArrayList().subList(identifier.getStartPosition(), identifier.getEndPosition());
                List<String> identifiers = new ArrayList<>();
                for (Issues issue : issues)
                    identifiers.add(issue.getEditionPriceIdentifier());
                // Without a helper the inventory stays null, and every issue takes the forex
                // branch.
                Inventory inventory = helper != null ? helper.queryInventory(true, identifiers) : null;

                ForexPrice forex = identifier.getForexPrice();
                ArrayList<SingleIssuePrice> prices = new ArrayList<>();
                for (Issues issue : issues) {
                    SkuDetails skuDetails = inventory != null ? inventory.getSkuDetails(issue.getEditionPriceIdentifier()) : null;
                    if (skuDetails != null) {
                        prices.add(new SingleIssuePrice(skuDetails.getPrice(), true,
                                String.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0), skuDetails.getPriceCurrencyCode()));
                    } else {
                        // Rounds to cents. A price of "10" and a rate of "3" give 3.333…, times
                        // 100 that is 333.33, which rounds to 333, giving 3.33.
                        double localPrice = Math.round(Double.parseDouble(issue.getEditionPrice()) / Double.parseDouble(forex.getForexDcr()) * 100) / 100.0;
                        // The display text uses Locale.US, so it always has a point, as in "CODE
                        // 3.30". The plain amount comes from String.valueOf, so the same price is
                        // stored as "3.3".
                        prices.add(new SingleIssuePrice(forex.getCurrencyCodes() + " " + String.format(Locale.US, "%.2f", localPrice), false,
                                String.valueOf(localPrice), forex.getCurrencyCodes()));
                    }
                }
                return prices;
            }

            @Override
            protected void onPostExecute(ArrayList<SingleIssuePrice> prices) {
                super.onPostExecute(prices);
                // This task always passes an empty fragment.
                listener.onPriceCompleted(prices, identifier.isSpecialIssue(), identifier.getStartPosition(), identifier.getEndPosition(), "");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface IPriceFromIdentifier {
        void onPriceCompleted(ArrayList<SingleIssuePrice> prices, boolean isSpecialIssue, int startIndex, int endIndex, String fragment);
    }
}
