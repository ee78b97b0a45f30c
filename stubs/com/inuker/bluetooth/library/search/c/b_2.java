// Stand-in for com.inuker.bluetooth.library.search.c.b_2, the obfuscated name under which the BLE
// client library the watch SDK was built on exposes SearchResponse; the library is not served here.
package com.inuker.bluetooth.library.search.c;

import com.inuker.bluetooth.library.search.response.SearchResponse;

/**
 * SearchResponse under the name apps use.
 */
public interface b_2 extends SearchResponse {
}
