/*
 * Empty activity: onCreate calls the superclass and sets no content view.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
