// Stand-in for the code-scanner library (com.budiyev.android:code-scanner), which no registry
// here serves: only what the app calls. See the README.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

/**
 * Told of the first code that a preview finds.
 */
public interface DecodeCallback {
    void onDecoded(Result result);
}
