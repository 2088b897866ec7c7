// Stand-in for the Google Play licensing Obfuscator.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
