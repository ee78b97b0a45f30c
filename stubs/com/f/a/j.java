// Stand-in for com.f.a.j, the obfuscated entry point of the tagged logging library that the
// watch drivers log through (j.t(tag).i(message)). The library is not served here under this name.
package com.f.a;

import android.util.Log;

/**
 * Logs one message under a tag: t(tag) picks the tag, i(message) writes at info level.
 */
public final class j {

    private final String tag;

    private j(String tag) {
        this.tag = tag;
    }

    public static j t(String tag) {
        return new j(tag);
    }

    public void i(String message) {
        Log.i(tag, message);
    }
}
