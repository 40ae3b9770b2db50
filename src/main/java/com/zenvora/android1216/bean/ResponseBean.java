package com.zenvora.android1216.bean;

/**
 * Field names are the keys of the server's JSON; only tp is a primitive, so it reads 0 when not set.
 */
public class ResponseBean {

    public String code;
    public String xt;
    public int tp;
    public String be;
    public String agreement;
}
