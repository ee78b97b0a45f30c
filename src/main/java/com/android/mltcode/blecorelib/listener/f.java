package com.android.mltcode.blecorelib.listener;

/**
 * InitializeListener under the name apps use.
 */
public interface f extends InitializeListener {
}
