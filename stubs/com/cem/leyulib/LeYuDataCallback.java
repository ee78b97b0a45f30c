/*
 * Stand-in for the LeYu meter SDK (com.cem.leyulib), which no registry reached here serves.
 * Receives each reading that LeYuClass decodes: a LeYuRealData or a LeYuDataLog.
 */
package com.cem.leyulib;

public interface LeYuDataCallback {
    void onData(Object data);
}
