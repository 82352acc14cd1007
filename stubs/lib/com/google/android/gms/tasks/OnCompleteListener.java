// Stand-in for Google's Firebase Cloud Messaging, which can't be had here: the listener a Task
// calls when it completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
