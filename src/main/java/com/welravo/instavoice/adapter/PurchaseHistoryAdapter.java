/*
 * Shows purchase records in a RecyclerView, one row per record with the product name, the
 * formatted purchase date and the change in credits. onCreateViewHolder inflates the row layout
 * into a PurchaseViewHolder, and onBindViewHolder fills it from the record at that position. The
 * list is kept by reference from the caller and may be null, in which case the adapter reports no
 * items and binds nothing.
 */
package com.welravo.instavoice.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.PurchaseHistoryPojo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PurchaseHistoryPojo> purchases;

    public PurchaseHistoryAdapter(ArrayList<PurchaseHistoryPojo> purchases) {
        this.purchases = purchases;
    }

    /**
     * Adds a plus sign only to positive amounts; negatives keep their own minus and zero stays
     * "0", e.g. 50 gives "+50" and -20 gives "-20".
     */
    public static String formatCredits(int creditAmount) {

        return (creditAmount > 0) ? "+" + creditAmount : String.valueOf(creditAmount);
    }

    @Override
    public int getItemCount() {
        return (purchases != null) ? purchases.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {

        PurchaseViewHolder viewHolder = (PurchaseViewHolder) holder;

        // Skips binding when there is no holder or no data, leaving the row's views as they were.
        if(viewHolder != null && purchases != null && purchases.size() > 0) {
            try {

                PurchaseHistoryPojo purchase = purchases.get(adapterPosition);

                if (purchase != null) {

                    viewHolder.productNameView.setText(purchase.getProduct_name());
                    viewHolder.purchaseDateView.setText(AppUtils.formatDate(WelravoApp.getAppContext(), purchase.getPurchase_dt()));

                    // The shown amount is credits minus pre-credits, e.g. 150 and 100 give 50,
                    // shown as "+50".
                    int credits = purchase.getCredits() - purchase.getPre_credits();

                    viewHolder.amountView.setText(formatCredits(credits));
                }

            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                // A bad position or a missing field is only printed; the row keeps whatever text
                // it had.
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        PurchaseViewHolder viewHolder = null;

        try {
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_history_list_item, parent, false);
           viewHolder = new PurchaseViewHolder(view);
        }catch (InflateException e){
            e.printStackTrace();
        }

        return viewHolder;
    }

    /**
     * Caches the row's three text views so each bind avoids searching the view tree.
     */
    private static class PurchaseViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView productNameView;
        AppCompatTextView purchaseDateView;
        AppCompatTextView amountView;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            productNameView = (AppCompatTextView) itemView.findViewById(R.id.tv_pur_hist_product_name);
            purchaseDateView = (AppCompatTextView) itemView.findViewById(R.id.tv_pur_hist_pur_date);
            amountView = (AppCompatTextView) itemView.findViewById(R.id.tv_pur_hist_product_amount);
        }
    }
}
