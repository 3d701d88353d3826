/*
 * Callback that receives a single string once some work completes.
 */
package com.sm.sweethome3d.utils;

public interface CompleterCallback {
    public void onComplete(String data);
}
