/*
 * JNA binding to a native Windows library covering store reviews, products, purchases and license
 * state. Callback methods report through MyCallbackInterface; the status methods return strings
 * directly.
 */
package com.sm.sweethome3d.review;

import com.sm.sweethome3d.utils.NativeLibraryLoader;
import com.sm.sweethome3d.utils.SystemUtility;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface RequestReviewLibrary extends Library {

    static RequestReviewLibrary loadLibrary() throws Exception {
        String libPath = "/windows/" + SystemUtility.windowsArc(false) + "/";
        String libName = "ClassLibrary1.dll";
        // Native.load receives the name returned by NativeLibraryLoader, not the resource path;
        // any failure propagates as an exception to the caller.
        String dllName = NativeLibraryLoader.loadLibrary(libPath + libName, libName);
        return Native.load(dllName, RequestReviewLibrary.class);
    }

    void requestReview(boolean shouldUseWindowsReviewApi, MyCallbackInterface callback);
    void getStoreProducts(String productIds, String subscriptionIds, MyCallbackInterface callback);
    void purchaseProduct(String productId, MyCallbackInterface callback);
    void restoreLicense(MyCallbackInterface callback);
    String purchaseStatus(boolean forcePingServer);
    String licenseStatus(boolean forcePingServer);
    String productsStatus(boolean useTestingProducts);
    void openStore();
}
