package com.sunchen.netbus.type;

/**
 * Replacement for NetStatusBus's network types (no registry here serves the library).
 */
public enum NetType {
    WIFI, MOBILE, NONE
}
