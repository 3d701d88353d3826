/*
 * install builds one JDK proxy that implements both RequestReviewLibrary and SH3DBridge, so
 * ReviewUtility can use it as either interface, and sets it on the ReviewUtility singleton. From
 * then on, every method call on that library arrives in invoke.
 */
package com.sm.sweethome3d.review;

import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sun.jna.Library;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the native store library behind ReviewUtility, since tests run from classes where
 * the native library can't be opened. It records each call and answers requestReview's callback.
 */
public class NativeStandIn implements InvocationHandler {
    /**
     * A thread-safe list: entries are added from whichever thread calls the proxy, while tests
     * read it and clear it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * To call before the tests switch to Windows or macOS mode.
     */
    public static NativeStandIn install() {
        NativeStandIn standIn = new NativeStandIn();
        ReviewUtility.getInstance().nativeLibrary = (Library) Proxy.newProxyInstance(
                NativeStandIn.class.getClassLoader(), new Class<?>[] {RequestReviewLibrary.class, SH3DBridge.class}, standIn);
        return standIn;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // A call with exactly one argument is logged as its name, a space and the argument. Any
        // other number of arguments logs the name alone, so openStore appears bare.
        calls.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
        // The callback is the second argument. It is invoked with fixed text and true before the
        // proxy returns.
        if (method.getName().equals("requestReview")) {
            ((MyCallbackInterface) args[1]).invoke("review requested", true);
        }
        // Every call returns null, so only methods returning void or an object can go through this
        // proxy.
        return null;
    }
}
