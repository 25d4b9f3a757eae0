package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.welravo.instavoice.utility.EmoticonManager;

/**
 * Content of one emoticon tab in the conversation screen: a grid of the icons of one emoticon
 * pack. A tap hands the pack number (arg1) and the icon position (arg2) to the handler the
 * conversation screen put on EmoticonManager, which inserts the emoticon's code into the input.
 */
public abstract class EmoteIconTabActivity extends Activity {

    /** Pack number 1..5 of this tab. */
    protected abstract int getPack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EmoticonManager emoticons = EmoticonManager.getInstance();
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        if (emoticons.chatGridWidth > 0) {
            grid.setColumnWidth(emoticons.chatGridWidth);
        }
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emoticons.getCount(getPack());
            }

            @Override
            public Object getItem(int position) {
                return emoticons.getCode(getPack(), position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(EmoteIconTabActivity.this);
                if (emoticons.chatGridWidth > 0 && emoticons.chatGridHeight > 0) {
                    icon.setLayoutParams(new AbsListView.LayoutParams(emoticons.chatGridWidth, emoticons.chatGridHeight));
                }
                icon.setImageResource(emoticons.getIdAt(getPack(), position));
                return icon;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Handler handler = emoticons.handler;
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = getPack();
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                }
            }
        });
        setContentView(grid);
    }
}
