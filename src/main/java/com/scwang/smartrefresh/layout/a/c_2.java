package com.scwang.smartrefresh.layout.a;

import android.content.Context;
import android.support.annotation.af;

public interface c_2 {

    /**
     * Called with a Context and a j instance, both marked with the af annotation.
     */
    void initialize(@af Context context, @af j layout);

}
