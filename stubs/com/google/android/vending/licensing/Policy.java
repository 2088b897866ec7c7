// Stand-in for the Google Play licensing Policy (the reason codes a callback receives).
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 561;
    int RETRY = 291;
}
