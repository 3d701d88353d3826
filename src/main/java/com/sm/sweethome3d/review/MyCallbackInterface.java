/*
 * Native callback receiving a result message and a success flag.
 */
package com.sm.sweethome3d.review;

import com.sun.jna.Callback;

public interface MyCallbackInterface extends Callback {
    void invoke(String str, boolean success);
}
