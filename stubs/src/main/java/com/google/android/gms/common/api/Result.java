// Stand-in for Google Play services' Result (sign-in service, not rebuilt).
package com.google.android.gms.common.api;

public interface Result {
}
