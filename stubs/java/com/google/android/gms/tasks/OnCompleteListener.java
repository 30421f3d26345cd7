// Stands for Google Play services com.google.android.gms.tasks.OnCompleteListener (needed by the old Firebase API).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
