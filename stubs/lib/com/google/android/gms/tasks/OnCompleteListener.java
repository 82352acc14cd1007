// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks, part of a host service
// not available here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
