package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Stand-in for the MSA OAID SDK (no registry serves it, and it needs a phone vendor's ID service): it answers as a
 * device without that service, with an empty OAID.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }
        });
        return 0;
    }
}
