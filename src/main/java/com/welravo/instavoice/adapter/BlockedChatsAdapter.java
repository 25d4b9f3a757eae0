/*
 * Binds a list of blocked-chat entries to RecyclerView rows, each showing a name and a round
 * avatar. onCreateViewHolder inflates a row, and BlockedUserViewHolder looks up its three views
 * once. onBindViewHolder then fills them from the entry at the given position. Every row layout
 * carries its position as a tag and shares the one click listener given to the constructor, so
 * that listener reads the tag to find the tapped entry.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MemoryUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class BlockedChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference rather than copied, so changes the owner makes to this list show up after
     * the adapter is notified.
     */
    private ArrayList<BlockedChatsBean> blockedChats;
    private View.OnClickListener clickListener;

    public BlockedChatsAdapter(Context context, ArrayList<BlockedChatsBean> blockedChats,
            View.OnClickListener clickListener) {
        this.blockedChats = blockedChats;
        this.context = context;

        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {

        return this.blockedChats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BlockedUserViewHolder
        // instances.
        BlockedUserViewHolder viewHolder = (BlockedUserViewHolder) holder;
        BlockedChatsBean chatsBean = blockedChats.get(position);

        // When the display name parses as a phone number, the preformatted number is shown instead
        // of the raw digits.
        if (AppUtils.isValidPhoneNumber(chatsBean.getDisplay_name())) {
            viewHolder.nameText.setText(chatsBean.getFormatted_number());
        } else {
            viewHolder.nameText.setText(chatsBean.getDisplay_name());
        }
        // This stays true when there is no picture path or the file is missing. It turns false
        // once the file exists and either the cache or decoding yields an image.
        boolean defaultIcon = true;
        if (!TextUtils.isEmpty(chatsBean.getPic_local_path())) {
            String picName = chatsBean.getPic_local_path();
            // The full path is the storage folder chosen for this picture name, a separator, and
            // then the name itself.
            String picUrl = AppUtils.getStorageFolder(picName) + File.separator + picName;
            File f = new File(picUrl);
            if (f != null && f.exists()) {
                defaultIcon = false;
                Bitmap cachedBitmap = null;
                try {
                    // The cache is keyed by the bare picture name, not the full path; an
                    // OutOfMemoryError leaves cachedBitmap null so the file is decoded instead.
                    cachedBitmap = MemoryUtils.getFromMemoryCache(chatsBean.getPic_local_path());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (cachedBitmap != null) {
                    viewHolder.avatarImage.setImageBitmap(cachedBitmap);
                } else {
                    // Decodes the file scaled to 100 by 100; a null result drops back to the
                    // default icon below.
                    Drawable drawable = MemoryUtils.loadScaledDrawable(picUrl, 100, 100);
                    if (drawable != null)
                        viewHolder.avatarImage.setImageDrawable(drawable);
                    else
                        defaultIcon = true;
                }
            } else {
                defaultIcon = true;
            }
        }

        // The default icon must be set explicitly, or a recycled holder would keep showing the
        // previous row's avatar.
        if (defaultIcon) {
            viewHolder.avatarImage.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.individual_icon,context));
        }

        // The shared listener uses this tag to find which entry was tapped; the tag is rewritten
        // on every bind, so it stays correct after recycling.
        viewHolder.rowLayout.setTag(position);
        viewHolder.rowLayout.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Below line we are inflating the layout,
        // which we have created
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blocked_users, parent, false);

        return new BlockedUserViewHolder(view);
    }

    /**
     * This class holds the elements of a row in the blocked users list
     */
    public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarImage;
        TextView nameText;
        RelativeLayout rowLayout;

        public BlockedUserViewHolder(View itemView) {
            super(itemView);
            this.avatarImage = (CircleImageView) itemView.findViewById(R.id.contact_image);
            this.nameText = (TextView) itemView.findViewById(R.id.blocked_userName);

            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rv_blocked_list);
        }

    }

}
