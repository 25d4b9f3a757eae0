/*
 * Holds the home screen's tab fragments and their titles in two parallel lists filled by
 * addFragment, and serves them to a state-saving fragment pager. When the pager re-queries
 * positions, getItemPosition refreshes the fragment that belongs to the selected tab before
 * deferring to the base class. needsRefresh is a one-shot flag passed to the missed-call list and
 * cleared after use.
 */
package com.welravo.instavoice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexes line up with titles, since addFragment always adds to both together.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private boolean needsRefresh = false;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The calls and missed-call titles both select the fragment that gets refreshList.
     */
    private boolean isMainTab(String title){
        return HomeActivity.CALLS_TAB_TITLE.equals(title) || HomeActivity.MISSED_CALL_TITLE.equals(title);
    }

    /**
     * Only the voicemail title counts here.
     */
    private boolean isSettingsTab(String title){
        return HomeActivity.VOICE_MAIL_TITLE.equals(title);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The pager calls this on notifyDataSetChanged, and it is used to refresh the fragment of the
     * current tab. AppUtils.selectedHomeTab serves as that tab's index. An index outside the
     * titles list throws.
     */
    @Override
    public int getItemPosition(Object object) {
        // Index 2 is checked directly for the chats fragment; the other tabs are matched by the
        // title at the selected index.
        if(AppUtils.selectedHomeTab == 2 && object instanceof ChatsFragment){
            ((ChatsFragment) object).refreshChatList();
        } else {
            String title = (String) getPageTitle(AppUtils.selectedHomeTab);
            if (object instanceof MissedCallFragment && isMainTab(title)) {
                ((MissedCallFragment) object).refreshList(needsRefresh);
                needsRefresh=false;
            }else if(object instanceof VoiceMailFragment && isSettingsTab(title)){
                ((VoiceMailFragment)object).reloadList();
            }
        }
        // The base result is returned unchanged, so the fragments are refreshed in place rather
        // than recreated.
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
