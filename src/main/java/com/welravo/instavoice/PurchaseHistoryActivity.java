/*
 * Fetches and lists the user's purchase history, with a single panel for the empty, error and
 * offline states. loadPurchaseHistory shows a progress dialog and posts engine event 162.
 * handleEvent receives the reply under the same value and either fills the list or calls
 * showError. showError dismisses the progress dialog, so every outcome ends the dialog, and the
 * panel's retry button calls loadPurchaseHistory again.
 */
package com.welravo.instavoice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.instavoice.adapter.PurchaseHistoryAdapter;
import com.welravo.instavoice.beans.PurchaseHistoryPojo;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.views.DividerItemDecoration;

import java.util.ArrayList;

public class PurchaseHistoryActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ViewGroup errorLayout;
    private AppCompatTextView errorText;
    private AppCompatImageView errorIcon;
    private AppCompatButton retryButton;
    private Drawable historyDrawable;
    private Drawable errorDrawable;

    private PurchaseHistoryAdapter adapter = null;

    /**
     * The same list object that setupRecyclerView hands to the adapter. Replies refill it in place
     * and then notify the adapter.
     */
    private ArrayList<PurchaseHistoryPojo> purchaseList = new ArrayList<>();

    /**
     * Swaps the list for the message panel. errorState picks the icon: true shows the error
     * drawable, and false shows the history drawable used for an empty history. A null or empty
     * msg falls back to the generic something-went-wrong text, for example when a reply's error
     * reason is empty.
     */
    private void showError(boolean errorState, String msg) {
        dismissProgressDialog();
        recyclerView.setVisibility(View.GONE);
        if (errorState) {
            errorIcon.setImageDrawable(errorDrawable);
        } else {
            errorIcon.setImageDrawable(historyDrawable);
        }
        errorText.setText(TextUtils.isEmpty(msg) ? getString(R.string.something_went_wrong) : msg);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Must run after recyclerView is found and before any reply arrives, since handleEvent
        // notifies the adapter built here.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new PurchaseHistoryAdapter(purchaseList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Without network no request is made, and the retry button calls this again. The progress
     * dialog stays up until handleEvent handles event 162.
     */
    private void loadPurchaseHistory() {
        if (AppUtils.isNetworkAvailable(this)) {
            // The list is made visible again here, so a retry after an error panel shows results
            // in place.
            recyclerView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            showProgressDialog(getString(R.string.purchase_history_dialog_msg));
            Engine.getInstance().addEngineEvent(1, 162, null);
        } else {
            showError(true, getString(R.string.net_not_available));
        }
    }


    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_purchase_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.purchase_history_title));
        }


        recyclerView = (RecyclerView) findViewById(R.id.purchase_history_recyclerview);

        errorLayout = (ViewGroup) findViewById(R.id.purchase_history_error_layout);
        errorText = (AppCompatTextView) findViewById(R.id.purchase_history_error_tv);
        errorIcon = (AppCompatImageView) findViewById(R.id.purchase_history_error_iv);
        retryButton = (AppCompatButton) findViewById(R.id.purchase_history_error_retry_btn);
        errorDrawable = AppUtils.getDrawable(this, R.drawable.ic_error_white_24dp);
        historyDrawable = AppUtils.getDrawable(this, R.drawable.ic_history_white_24dp);
        // Tints the panel icon once; both drawables that showError sets later are drawn with this
        // filter.
        errorIcon.setColorFilter(ContextCompat.getColor(this, R.color.error_large_icon));
        setupRecyclerView();
        retryButton.setOnClickListener(this);
        // Requests data right away, so the first thing shown is either the progress dialog or the
        // offline panel.
        loadPurchaseHistory();
    }


    @Override
    protected void refreshUi() {

    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 162:
                // A passing result code with a non-null reply is handled fully and breaks out
                // here; a failing code or a null reply falls through to the check below. On this
                // path, an OK status with a non-empty list fills the view. An OK status with an
                // empty or null list shows the empty-history panel, and any other status shows the
                // reply's error reason.
                if (handleResultCode(msg.arg1)) {
                    PurchaseHistoryRespBean resp = (PurchaseHistoryRespBean) msg.obj;
                    if (resp != null) {
                        if (resp.isStatusOkay()) {
                            if (resp.getPurchase_list() != null && resp.getPurchase_list().size() > 0) {
                                dismissProgressDialog();
                                purchaseList.clear();
                                purchaseList.addAll(resp.getPurchase_list());
                                adapter.notifyDataSetChanged();
                            } else {
                                showError(false, getString(R.string.purchase_history_empty));
                            }
                        } else {
                            showError(true, resp.getError_reason());
                        }
                        break;
                    }
                }
                // Only fallthrough cases reach here. An arg1 of -10007 shows the
                // network-unavailable text; any other value shows the empty-history panel without
                // the error icon.
                if (msg != null && msg.arg1 == -10007) {
                    showError(true, getString(R.string.net_not_available));
                } else {
                    showError(false, getString(R.string.purchase_history_empty));
                }

                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_history_error_retry_btn: {
                loadPurchaseHistory();
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back, and the item is still passed to the
            // superclass afterwards.
            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
