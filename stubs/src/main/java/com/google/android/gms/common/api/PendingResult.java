// Stand-in for Google Play services' PendingResult (sign-in service, not rebuilt): with no signed-in player no result ever comes.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
    }
}
