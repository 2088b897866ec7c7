// Stand-in for Tune attribution analytics: accepts the call.
package com.tune;

import android.content.Context;

public final class Tune {
    public static void init(Context context, String advertiserId, String conversionKey) {
    }
}
