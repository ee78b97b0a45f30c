package com.android.mltcode.blecorelib.g;

import com.android.mltcode.blecorelib.scan.ServiceUuidFilter;

/**
 * ServiceUuidFilter under the name apps use.
 */
public class b_2 extends ServiceUuidFilter {
}
