/*
 * Stand-in for the TangPlus glucose meter SDK (com.a91jkys.diebetes), which no registry reached here serves.
 * The SDK's ready-made progress listener: it logs how far a read has got.
 */
package com.a91jkys.diebetes;

import android.util.Log;

public class ExampleListener {
    public void onProgress(int done, int total) {
        Log.d("DiebetesPlus", "read " + done + "/" + total);
    }
}
