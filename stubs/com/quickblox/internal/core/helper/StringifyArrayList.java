/* Stand-in for the QuickBlox SDK's list that prints as "1,2,3" (not served here). */
package com.quickblox.internal.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (T item : this) {
            text.append(text.length() == 0 ? "" : ",").append(item);
        }
        return text.toString();
    }
}
