/* Stand-in for the QuickBlox SDK's push environment (not served here). */
package com.quickblox.module.messages.model;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION
}
