package com.welravo.instavoice;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Answers the app's own gallery actions com.welravo.instavoice.nbv2.ACTION_PICK (one image) and
 * ACTION_MULTIPLE_PICK (up to five images). The images are chosen in the system's image picker
 * and copied to local files, because the media screen works on file paths. Opened by
 * SendMediaActivity ("fromPage" 1) the paths go back as the result under "recordedfilepath";
 * opened by ConversationActivity they go on to SendMediaActivity with the receiver extras.
 */
public class GalleryPickerActivity extends Activity {

    public static final String ACTION_PICK = "com.welravo.instavoice.nbv2.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "com.welravo.instavoice.nbv2.ACTION_MULTIPLE_PICK";
    /** SendMediaActivity shows at most five images. */
    private static final int MAX_IMAGES = 5;
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ACTION_MULTIPLE_PICK.equals(getIntent().getAction()));
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<String>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && paths.size() < MAX_IMAGES; i++) {
                    addCopy(clip.getItemAt(i).getUri(), paths);
                }
            } else if (data.getData() != null) {
                addCopy(data.getData(), paths);
            }
        }
        Intent source = getIntent();
        if (source.getIntExtra("fromPage", 0) == 1) {
            if (paths.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                Intent result = new Intent();
                result.putStringArrayListExtra("recordedfilepath", paths);
                setResult(RESULT_OK, result);
            }
        } else if (!paths.isEmpty()) {
            Intent media = new Intent(this, SendMediaActivity.class);
            media.putStringArrayListExtra("recordedfilepath", paths);
            media.putExtra("image_from", 2);
            media.putExtra("convType", source.getIntExtra("convType", 0));
            media.putExtra("receiver_id", source.getStringExtra("receiver_id"));
            media.putExtra("receiver_type", source.getStringExtra("receiver_type"));
            startActivity(media);
        }
        finish();
    }

    /** Copies the picked image to a file of its own and adds that file's path. */
    private void addCopy(Uri uri, ArrayList<String> paths) {
        if (uri == null) {
            return;
        }
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            paths.add(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
