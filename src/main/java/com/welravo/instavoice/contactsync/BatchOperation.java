/*
 * Queues contact provider operations and sends them in one applyBatch call against
 * ContactsContract.AUTHORITY. Operations keep their insertion order, so a later operation can
 * back-reference an earlier one by its index in the queue. applyOperations sends the queue and
 * then empties it, which resets those indices to start from 0.
 */
package com.welravo.instavoice.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BatchOperation {
    private final String tag = "BatchOperation";
    private final ContentResolver resolver;
    /**
     * List order matters because back references in ContactRowBuilder are indices into this list.
     */
    private final ArrayList<ContentProviderOperation> operations;

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation cpo) {
        operations.add(cpo);
    }

    /**
     * Returns one URI per result, in operation order. The list is empty when nothing was queued or
     * when the batch failed, since failures are only logged.
     */
    public List<Uri> applyOperations() {
        List<Uri> uris = new ArrayList<Uri>();
        if (operations.size() != 0) {
            try {
                ContentProviderResult[] results = resolver.applyBatch(
                        ContactsContract.AUTHORITY, operations);
                if ((results != null) && (results.length > 0)) {
                    for (int i = 0; i < results.length; i++) {
                        uris.add(results[i].uri);
                    }
                }
            } catch (OperationApplicationException e1) {
                Log.e(tag, "storing contact data failed", e1);
            } catch (RemoteException e2) {
                Log.e(tag, "storing contact data failed", e2);
            }
            // Clearing happens after a failure too, so failed operations are dropped. The next
            // operation added gets index 0 again.
            operations.clear();
        }
        return uris;
    }
}
