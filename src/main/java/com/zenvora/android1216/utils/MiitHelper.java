/*
 * Requests the OAID through MdidSdkHelper and passes it to an AppIdsUpdater when the library calls
 * back. getDeviceIds starts the request with this object as listener and only logs the returned
 * code; the identifier itself arrives later through OnSupport.
 */
package com.zenvora.android1216.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int errCode = CallFromReflect(cxt);

        Log.d(getClass().getSimpleName(), "return value: " + errCode);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {// 直接调用，需要aar
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Without a supplier the listener is never called. isSupport is not checked, so any
        // supplier still causes whatever getOAID returns to be forwarded.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();//获取oaid
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
