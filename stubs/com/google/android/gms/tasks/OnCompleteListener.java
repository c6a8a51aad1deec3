/* Stand-in for Google Play services Tasks (not served by the registry). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
