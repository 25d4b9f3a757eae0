/*
 * Shows a swipeable pager of images, opening on the one named in the intent. Each onStart asks for
 * storage permissions through PermissionManager. For request code 1 the callback re-requests on
 * rationale or on result, and shows a dialog on denial. permissionRequested records that a
 * permission round took place, and refreshUi reads it to skip one rebuild of the pager after such
 * a round.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.welravo.instavoice.adapter.ImagePagerAdapter;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

public class PopUpImage extends BaseActivity{

    String imageName = null;
    File imageFile = null;
    /**
     * Empty by default, so without an "imageList" extra the pager has no pages.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    private PagerAdapter pagerAdapter = null;
    private ViewPager imagePager = null;


    /**
     * Set true by the rationale, denial and result callbacks and false on grant. refreshUi also
     * clears it when it skips.
     */
    private boolean permissionRequested = false;
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions) {
            permissionRequested = true;
            switch (requestCode) {
                case 1: {
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
                }
            }
        }


        @Override
        public void onPermissionsGranted(int requestCode, String[] permissions) {
            permissionRequested = false;
        }


        @Override
        public void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
            permissionRequested = true;
            switch (requestCode) {
                case 1: {
                    AppUtils.showPermissionDialog("", permissions, PopUpImage.this, false, null);
                    break;
                }
            }

        }


        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String[] permissions,
                                    int[] grantResults, PermissionManager.RequestOrigin origin) {
            permissionRequested = true;
            switch (requestCode) {
                case 1: {
                    requester.requestDirect(activity, requestCode, permissions);
                    break;
                }
            }
        }
    };


    private void requestPermissions(int requestCode, String[] permissionsToRequest) {
        PermissionManager.requestPermissions(requestCode, this, permissionCallback, permissionsToRequest);
    }


    @Override
	public void onPreCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.popup_image);
	}

	@Override
	protected void  refreshUi() {
        // Skips one refresh after a permission callback so the pager and its position are not
        // rebuilt; the next call rebuilds normally.
        if (permissionRequested) {
            permissionRequested = false;
            return;
        }

		// Expects the launching intent to carry extras that include "imageName".
		Bundle extras = getIntent().getExtras();
        imageName = extras.getString("imageName");

        if (extras.containsKey("imageList")) {
            imageList = extras.getStringArrayList("imageList");
        }
        // The position of imageName in the list, or -1 when it is absent. With the list [a, b, c]
        // and the name b, the pager opens on index 1, the second image.
        int current = imageList.indexOf(imageName);
        pagerAdapter = new ImagePagerAdapter(this, imageList);
        imagePager = (ViewPager) findViewById(R.id.popup_showImage);
        imagePager.setAdapter(pagerAdapter);

        imagePager.setCurrentItem (current);
	}

	
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so permissions are requested again each time the activity becomes
        // visible.
        requestPermissions(1, PermissionUtils.storagePermissions);
    }

}
