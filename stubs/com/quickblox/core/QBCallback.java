/* Stand-in for the QuickBlox SDK's callback interface (not served here). */
package com.quickblox.core;

import com.quickblox.core.result.Result;

public interface QBCallback {
    void onComplete(Result result);

    void onComplete(Result result, Object context);
}
