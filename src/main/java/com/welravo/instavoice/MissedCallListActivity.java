/*
 * Fills a ListView through InitialsAdapter with a fixed, hard-coded list of twelve names, in which
 * several names appear twice.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.welravo.instavoice.adapter.InitialsAdapter;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

public class MissedCallListActivity extends Activity {

	public ListView listView = null;
	ArrayList<String> names = null;
	InitialsAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_missedcall);
		
		listView = (ListView)findViewById(R.id.layout_missedcall_listview);
		
		// Duplicates are kept as separate entries, so the adapter receives all twelve rows in this
		// order.
		names = new ArrayList<String>();
		names.add("Alice");
		names.add("Bruno");
		names.add("Carla");
		names.add("Dario");
		names.add("Elena");
		names.add("Felix");
		names.add("GRETA");
		names.add("Bruno");
		names.add("Carla");
		names.add("Dario");
		names.add("Elena");
		names.add("Felix");
		
		adapter = new InitialsAdapter(MissedCallListActivity.this, names);
		
		listView.setAdapter(adapter);
	}
	
}
