/*
 * Holds the device and app details sent in an init request, filled at construction by reading each
 * value once through InitInfoUtils with the given Context. Twelve fields are filled there; idfa,
 * wifiname, androidid, oaid, imei and imei2 stay null unless other code sets them, and toString
 * prints such fields as the text null.
 */
package com.zenvora.android1216.bean;

import android.content.Context;

import com.zenvora.android1216.utils.InitInfoUtils;

public class InitRequestBean {
    public String country;// 国家，ISO 3166-1标准下的国家代码
    public String mac;// 设备mac地址
    public String idfa;// 苹果设备的idfa号
    public String sdkVersioon;// sdk版本标识
    public String dname;// 设备名
    public String modelname;// 型号
    public String wifiname;// wifi名称
    public String language;// 语言区域标识
    public String eip;// 本地ip
    public String timezone;// 时区
    public String osversion;// 操作系统版本
    public String network;// 网络类型
    public String appVersion;// app版本号 项目版本名
    public String androidid;// 安卓id
    public String oaid;// oaid
    public String imei;// imei
    public String imei2;// imei2(双卡手机imei值)
    public String bundleId;// 包名


    /**
     * The values are a snapshot taken when the bean is built. The context must be non-null,
     * because getNetWork calls getSystemService on it without a check.
     */
    public InitRequestBean(Context context) {
        country = InitInfoUtils.getCountry();
        // Comes back as an empty string rather than the fixed address that getMac filters out.
        mac = InitInfoUtils.getMac(context);
        sdkVersioon = InitInfoUtils.getSdkVersion();
        dname = InitInfoUtils.getDname();
        modelname = InitInfoUtils.getModelname();
        language = InitInfoUtils.getLanguage(context);
        // Wi-Fi IPv4 address in dotted form, or an empty string if reading it throws.
        eip = InitInfoUtils.getEip(context);
        timezone = InitInfoUtils.getTimezone();
        osversion = InitInfoUtils.getOsversion();
        network = InitInfoUtils.getNetWork(context);
        appVersion = InitInfoUtils.getAppVersion(context);
        // May be null if the package lookup fails, unlike appVersion, which falls back to an empty
        // string.
        bundleId = InitInfoUtils.getBundleId(context);
    }

    @Override
    public String toString() {
        return "InitRequestBean{" +
                ", country='" + country + '\'' +
                ", mac='" + mac + '\'' +
                ", idfa='" + idfa + '\'' +
                ", sdkVersioon='" + sdkVersioon + '\'' +
                ", dname='" + dname + '\'' +
                ", modelname='" + modelname + '\'' +
                ", wifiname='" + wifiname + '\'' +
                ", language='" + language + '\'' +
                ", eip='" + eip + '\'' +
                ", timezone='" + timezone + '\'' +
                ", osversion='" + osversion + '\'' +
                ", network='" + network + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", androidid='" + androidid + '\'' +
                ", oaid='" + oaid + '\'' +
                ", imei='" + imei + '\'' +
                ", imei2='" + imei2 + '\'' +
                ", bundleId='" + bundleId + '\'' +
                '}';
    }
}
