/*
 * Declares the Retrofit endpoint that posts form-encoded string fields to a path relative to the
 * base URL and parses the reply as ResponseBean.
 */
package com.zenvora.android1216.utils.HttpUtils;

import com.zenvora.android1216.bean.ResponseBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiManager {
    @FormUrlEncoded
    @POST ("tps/hrs")
    public Call<ResponseBean> initGame (@FieldMap Map<String ,String> map);

}
