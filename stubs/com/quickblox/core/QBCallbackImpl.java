/* Stand-in for the QuickBlox SDK's empty callback (not served here). */
package com.quickblox.core;

import com.quickblox.core.result.Result;

public class QBCallbackImpl implements QBCallback {
    @Override
    public void onComplete(Result result) {
    }

    @Override
    public void onComplete(Result result, Object context) {
    }
}
