// Stand-in for com.google.android.gms.wearable.Node (Google Play services Wearable API): a
// connected wearable device. None is ever connected here.
package com.google.android.gms.wearable;

public interface Node {
}
