/*
 * Base RecyclerView holder with the view fields that conversation rows share. Subclasses assign
 * the ones their layout has and leave the rest null.
 */
package com.welravo.instavoice.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout blockLeaverLayout;
    public TextView nameView;
    public TextView timeView;
    public CircleImageView avatarView;
    public TextView countView;
    public TextView subtitleView;
    public Button undoButton;
    public Button deleteButton;
    public View separatorView;

    public BaseViewHolder(View v) {
        super(v);
    }

    /**
     * Blanks text and image fields before reuse and skips any field that is null. Buttons, the
     * action bar and the separator are left as they are.
     */
    public void clearViews() {
        if (nameView != null) {
            nameView.setText(null);
        }
        if (timeView != null) {
            timeView.setText(null);
        }
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
        }
        if (subtitleView != null) {
            subtitleView.setText(null);
        }
        if (countView != null) {
            countView.setText(null);
        }
    }
}
