/*
 * Binds each position of two parallel arrays, labels and drawable resource ids, to an
 * InviteViewHolder's title and icon in a RecyclerView.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.conversation.InviteViewHolder;

/**
 * RecyclerView adapter showing invite list items, each with a label and an icon.
 * 
 * @see RecyclerView.Adapter
 */
public class ImageTextAdapter extends RecyclerView.Adapter {

    private Context context;
    private String[] labels;
    private int[]images;    

    public ImageTextAdapter(Context context, String[] texts, int[] images) {
        this.context = context;        
        this.labels=texts;
        this.images=images;
    }

    @Override
    public int getItemCount() {
       // The count comes from labels alone, so images must hold at least as many entries.
       return labels.length;
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with the parent but without attaching lets the parent's layout params apply,
        // while RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.list_item_invite_friend, viewGroup, false);
        InviteViewHolder viewHolder = new InviteViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        InviteViewHolder listItem= (InviteViewHolder) viewHolder;
        this.bindItem( listItem, i);
    }

	/**
	 * Decodes a new bitmap from the resource on every bind; nothing is cached between calls.
	 */
	public void bindItem(InviteViewHolder listItem, int position) {
		listItem.title.setText(labels[position]);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
        images[position]);
        listItem.icon.setImageBitmap(icon);
	}
}
