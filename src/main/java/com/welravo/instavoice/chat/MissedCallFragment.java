package com.welravo.instavoice.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.PhoneListActivity;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.MissedCallListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.receiver.ProfileListener;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageUtils;

import java.util.ArrayList;

/**
 * Tab listing ChatTilesDataMgr.getOtherTiles(). When the list is empty, the state shown depends on
 * the two voicemail support flags and on whether voicemail is enabled.
 */
public class MissedCallFragment extends Fragment {
    private RecyclerView recyclerView;
    private MissedCallListAdapter adapter;
    private ArrayList<BaseBean> missedCalls;
    private TextView errorText;
    private Button enableVoicemailButton;
    private LinearLayout enableVoicemailLayout;
    private LinearLayoutManager layoutManager;
    private ImageView sorryImage = null;
    /**
     * Set by setUserVisibleHint. onCreateView builds the list only while this is false, because a
     * visible hint that arrives after the view exists calls updateView itself.
     */
    boolean visibleToUser = false;
    private TextView descriptionText = null;
    /**
     * refreshList does nothing while this is false. updateView calls getResources(), which throws
     * on a fragment that is not attached.
     */
    private boolean attached = false;
    private ProfileBean profile = null;

    /**
     * Stores the profile reported by the adapter before asking for CALL_PHONE, so dialCaller has a
     * number once the permission is granted.
     */
    ProfileListener profileListener = new ProfileListener() {
        @Override
        public void onProfileLoaded(ProfileBean profileBean) {
            MissedCallFragment.this.profile = profileBean;
            requestCallPermission();
        }
    };

    /**
     * Only queues an engine event when there are uids to sync. A null or empty list sends nothing.
     */
    private void syncMissedCalls() {
        ArrayList<Long> ids = Engine.getInstance().getAppState().getUnreadMcIds();
        if (ids != null && ids.size() > 0) {
            UiEvent ev = new UiEvent();
            ev.messageIds = ids;
            ev.idString = MessageUtils.joinIds(ids);
            Engine.getInstance().addEngineEvent(1, 16, ev);
        }
    }

    /**
     * Always reloads the tiles, but touches the UI only after onCreateView has set the views. Flag
     * 0 is checked before flag 1, so when both are set the plain "No Missed Calls" message wins.
     */
    private void updateView() {
        missedCalls = ChatTilesDataMgr.getInstance().getOtherTiles();
        if (recyclerView != null) {
            boolean[] arr = AppUtils.getVoicemailSupportFlags();


            if (missedCalls == null || missedCalls.size() == 0) {
                if (arr[0]) {
                    recyclerView.setAdapter(null);
                    recyclerView.setVisibility(View.GONE);
                    enableVoicemailLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("No Missed Calls");
                    return;
                } else if (arr[1]) {
                    if (!Engine.getInstance().getContactEngine().isVoicemailEnabled()) {
                        recyclerView.setAdapter(null);
                        recyclerView.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);

                        enableVoicemailLayout.setVisibility(View.VISIBLE);
                        // The button is set back to visible because the unsupported branch below
                        // hides it, and the same views are reused on every call.
                        enableVoicemailButton.setVisibility(View.VISIBLE);
                        sorryImage.setVisibility(View.GONE);
                        descriptionText.setText(getResources().getString(R.string.enable_voicemail_description));
                        enableVoicemailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), PhoneListActivity.class);
                                startActivity(intent);

                            }
                        });
                    } else {
                        recyclerView.setAdapter(null);
                        recyclerView.setVisibility(View.GONE);
                        enableVoicemailLayout.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("No Missed Calls");

                    }
                } else {
                    recyclerView.setAdapter(null);
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);

                    enableVoicemailLayout.setVisibility(View.VISIBLE);
                    enableVoicemailButton.setVisibility(View.GONE);
                    sorryImage.setVisibility(View.VISIBLE);
                    descriptionText.setText(getResources().getString(R.string.settings_missedcall_notavailable));
                    return;
                }


            } else {
                errorText.setVisibility(View.GONE);
                enableVoicemailLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new MissedCallListAdapter(getActivity(), profileListener, missedCalls);
                recyclerView.setAdapter(adapter);
                adapter.setSelectedId((Long) null);

                // Scroll once to the pending position, clamped to the list
                if (AppUtils.selectedHomeTab == 1 && AppUtils.firstVisiblePosition != -1) {
                    if (AppUtils.firstVisiblePosition >= missedCalls.size()) {
                        // With 5 tiles and firstVisiblePosition 9, the list scrolls to 4.
                        AppUtils.firstVisiblePosition = missedCalls.size() - 1;
                    }
                    recyclerView.scrollToPosition(AppUtils.firstVisiblePosition);
                    // firstVisiblePosition is static and shared with VoiceMailFragment. It is reset so a later
                    // rebuild in either tab does not scroll again.
                    AppUtils.firstVisiblePosition = -1;
                }

                adapter.setHeaderProvider(this);
            }
        }
    }

    /**
     * Assumes the host is HomeActivity; any other activity throws ClassCastException. Request code
     * 2 is also used by VoiceMailFragment.
     */
    private void requestCallPermission() {
        ((HomeActivity) getActivity()).requestPermissions(2, new String[]{"android.permission.CALL_PHONE"});
    }

    /**
     * @return the given index if it is the first visible item, otherwise the layout manager's
     * m() position; -1 without a layout manager
     */
    public int resolvePosition(int index) {
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (index == firstVisibleItem) {
                return index;
            } else {
                return layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        }
        return -1;
    }

    /**
     * Clears the active message only when a non-empty list is shown. refreshList(false) then also
     * starts a sync.
     */
    public void reload() {
        if (adapter != null && missedCalls != null && missedCalls.size() != 0) {
            adapter.setSelectedId((Long) null);
        }
        refreshList(false);
    }

    /*
    Shows the tiles matching the search text.
     */
    public void search(String searchString) {
        // Replaces missedCalls with the search result, so a later refreshList reloads the full
        // tile list into the adapter.
        missedCalls = ChatTilesDataMgr.getInstance().searchOtherTiles(searchString);
        if (recyclerView != null) {
            if (missedCalls == null || missedCalls.size() == 0) {
                recyclerView.setAdapter(null);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("No Search item");
            } else {
                errorText.setVisibility(View.GONE);
                adapter = new MissedCallListAdapter(getActivity(), profileListener, missedCalls);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setHeaderProvider(this);
            }
        }
    }

    /**
     * The fast path reuses the adapter only while it shows a non-empty list. Otherwise updateView
     * rebuilds the list, including the empty states. Passing true skips syncMissedCalls, so a
     * refresh caused by a sync does not queue another sync.
     */
    public void refreshList(boolean fromSync) {
        if (attached) {
            if (adapter != null && missedCalls != null && missedCalls.size() != 0) {
                missedCalls = ChatTilesDataMgr.getInstance().getOtherTiles();
                adapter.setItems(missedCalls);
                adapter.notifyDataSetChanged();
                if (!fromSync) {
                    syncMissedCalls();
                }
            } else {
                updateView();
            }
        }
    }

    /**
     * Does nothing until profileListener has stored a profile. The resolveActivity check avoids
     * ActivityNotFoundException and shows a toast instead.
     */
    public void dialCaller() {
        if (profile != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + AppUtils.normalizePhoneNumber(profile.nameSuffix)));
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.Dail_call_not_support), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.missedcall_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.misscall_recyclerView);
        errorText = (TextView) root.findViewById(R.id.desplay_error_TV);
        enableVoicemailButton = (Button) root.findViewById(R.id.enable_voicemail_mc);
        enableVoicemailLayout = (LinearLayout) root.findViewById(R.id.enable_voicemail_mc_ll);
        sorryImage = (ImageView) root.findViewById(R.id.sorry_vm_unsupport_img);
        descriptionText = (TextView) root.findViewById(R.id.enable_voicemail_description_mc);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (!visibleToUser) {
            updateView();
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null if the hint arrives before onCreateView. visibleToUser then stays
        // false, so onCreateView builds the list itself.
        if (getView() != null && isVisibleToUser) {
            updateView();
            syncMissedCalls();
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }
}
