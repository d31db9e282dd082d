/*
 * Binds the special issues to rows by combining three sources: the issue list from
 * IssueDetailsHolder, a price array that updatePrice fills later, and a set of readable edition
 * ids from notifyUserPurchase. A row's button opens the reader when the issue is readable, starts
 * a purchase once a price has arrived, and does nothing otherwise. Taps are passed to
 * ISpecialIssueAdapter, which the screen sets. Prices and readable ids may arrive in either order,
 * and each arrival rebinds the affected rows.
 */
package com.newstand.adapternew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrorex.businessworldgobaldergisi.R;
import com.evrorex.businessworldgobaldergisi.SpecialIssueActivity;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// The special issues: cover, name, price, a button to buy or read, and the description.
public class HomeSpecialIssuesAdapter extends RecyclerView.Adapter<HomeSpecialIssuesAdapter.IssueViewHolder> {

    private final SpecialIssueActivity activity;
    private final ArrayList<Issues> issues;
    /**
     * Parallel to issues by position. A null slot means that issue's price has not arrived yet.
     */
    private final SingleIssuePrice[] prices;
    /**
     * Union of single-issue purchases and subscribed issue ids. Each notifyUserPurchase replaces
     * it as a whole.
     */
    private final Set<String> readableIssues = new HashSet<>();
    private ISpecialIssueAdapter iSpecialIssueAdapter;

    public HomeSpecialIssuesAdapter(SpecialIssueActivity activity, IssueDetailsHolder issueDetailsHolder) {
        this.activity = activity;
        this.issues = issueDetailsHolder.getSpecialIssueList();
        // Sized once from the list, so the list must keep its size for positions to line up with
        // price slots.
        this.prices = new SingleIssuePrice[issues.size()];
    }

    public void setiSpecialIssueAdapter(ISpecialIssueAdapter iSpecialIssueAdapter) {
        this.iSpecialIssueAdapter = iSpecialIssueAdapter;
    }

    /**
     * Fills slots start to end-1 from issuePrices starting at index 0. With start 10 and end 15,
     * prices[10..14] take issuePrices[0..4] and rows 10–14 rebind. issuePrices needs at least
     * end-start entries, and end must not exceed the issue count.
     */
    public void updatePrice(ArrayList<SingleIssuePrice> issuePrices, int start, int end) {
        for (int i = start; i < end; i++)
            prices[i] = issuePrices.get(i - start);
        notifyItemRangeChanged(start, end - start);
    }

    public void notifyUserPurchase(PurchaseNotifyModel notifyModel) {
        // Clearing first means a null model leaves no issue readable.
        readableIssues.clear();
        if (notifyModel != null) {
            readableIssues.addAll(notifyModel.getSingleIssuePurchase());
            readableIssues.addAll(notifyModel.getSubscribedIssueList());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IssueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.special_issue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IssueViewHolder holder, int position) {
        final Issues issue = issues.get(position);
        final SingleIssuePrice price = prices[position];
        // Readability is matched on edition id against both purchase sources.
        final boolean readable = readableIssues.contains(issue.getEditionId());

        Glide.with(activity).load(issue.getEditionImage()).placeholder(R.drawable.thumb_image).into(holder.cover);
        holder.name.setText(issue.getEditionName());
        // The price is hidden once the issue is readable, and also until its price has loaded.
        holder.price.setText(price != null && !readable ? price.getPrice() : "");
        holder.button.setText(readable ? R.string.read_issue : R.string.buy_issue);
        // The listener captures readable and price as they were at bind time. A later update
        // rebinds the row and replaces the listener.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setiSpecialIssueAdapter is called do nothing.
                if (iSpecialIssueAdapter == null)
                    return;
                // A row that is neither readable nor priced ignores taps. getPrice is passed as
                // the localPrice argument.
                if (readable)
                    iSpecialIssueAdapter.specialIssueReaderActivity(issue.getEditionId());
                else if (price != null)
                    iSpecialIssueAdapter.specialIssueStartPurchase(price.isPaymentThroughGoogle(), issue, price.getPrice(),
                            price.getAndLocalPrice(), price.getAndLocalCurrency());
            }
        });
        // Tapping the description hands the issue's name and description to the screen.
        holder.desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iSpecialIssueAdapter != null)
                    iSpecialIssueAdapter.specialIssueDesc(issue.getEditionName(), issue.getEditionDesc());
            }
        });
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * Caches the views of one special_issue_item row, so binding does no lookups.
     */
    static class IssueViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final TextView price;
        private final TextView desc;
        private final Button button;

        IssueViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.special_issue_cover);
            name = itemView.findViewById(R.id.special_issue_name);
            price = itemView.findViewById(R.id.special_issue_price);
            desc = itemView.findViewById(R.id.special_issue_desc);
            button = itemView.findViewById(R.id.special_issue_button);
        }
    }

    /**
     * Implemented by the screen that shows the list. All three callbacks run on the UI thread from
     * click listeners.
     */
    public interface ISpecialIssueAdapter {
        void specialIssueReaderActivity(String editionId);

        void specialIssueStartPurchase(boolean isPaymentThroughGoogle, Issues issue, String localPrice, String andLocalPrice, String andLocalCurrency);

        void specialIssueDesc(String editionName, String editionDesc);
    }
}
