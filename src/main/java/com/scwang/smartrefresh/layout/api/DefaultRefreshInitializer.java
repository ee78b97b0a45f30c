package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.support.annotation.NonNull;

public interface DefaultRefreshInitializer {

    /**
     * Called with a Context and a RefreshLayout, both marked NonNull.
     */
    void initialize(@NonNull Context context, @NonNull RefreshLayout layout);

}
