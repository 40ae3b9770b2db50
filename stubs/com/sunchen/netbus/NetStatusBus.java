package com.sunchen.netbus;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.sunchen.netbus.annotation.NetSubscribe;
import com.sunchen.netbus.type.NetType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for NetStatusBus (no registry here serves it): watches the system's connectivity changes and calls each
 * subscriber's public @NetSubscribe methods that take a NetType with the current type on the main thread, once on
 * register and again on every change.
 */
public class NetStatusBus {
    private static final NetStatusBus INSTANCE = new NetStatusBus();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private Application application;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
                post(subscriber);
            }
        }
    };

    public static NetStatusBus getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (this.application == application) {
            return;
        }
        // The watch belongs to one Application: a new one starts it over.
        subscribers.clear();
        this.application = application;
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(NetSubscribe.class) && params.length == 1 && params[0] == NetType.class) {
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods);
        post(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    private void post(final Object subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Method> methods = subscribers.get(subscriber);
                if (methods == null) {
                    return;
                }
                NetType type = currentType();
                for (Method method : methods) {
                    try {
                        method.invoke(subscriber, type);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    private NetType currentType() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.NONE;
    }
}
