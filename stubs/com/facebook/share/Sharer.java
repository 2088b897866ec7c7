// Stand-in for the Facebook SDK Sharer and its result.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
