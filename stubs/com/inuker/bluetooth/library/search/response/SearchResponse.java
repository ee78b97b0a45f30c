// Stand-in for com.inuker.bluetooth.library.search.response.SearchResponse of the obfuscated BLE
// client library the watch SDK was built on; the library is not served here.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Events of one search: started, each device seen, stopped when its time ran out, or cancelled.
 */
public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
