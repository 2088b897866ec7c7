// Stand-in for Google Play services OptionalPendingResult.
package com.google.android.gms.common.api;

public interface OptionalPendingResult<R> {
    boolean isDone();

    R get();

    void setResultCallback(ResultCallback<R> callback);
}
