/*
 * Builds the Retrofit client for ApiManager and turns objects into request data: a Gson JSON body,
 * or a map of string fields for form posts via getMap. Each getApiManager call creates a new
 * OkHttp client and Retrofit instance, so nothing is cached between calls.
 */
package com.zenvora.android1216.utils.HttpUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {


    /**
     * Read once when the class loads; a system property overrides the default, and Retrofit
     * requires the base URL to end with a slash.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "http://api.example/");

    public static ApiManager getApiManager(){
        // Only the connect timeout is set, to 30 seconds; read and write timeouts keep OkHttp
        // defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS);


        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiManager.class);
    }

    public static RequestBody getEncryptionBody(Object object){
        String json = toJson(object);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
    /**
     * 转换json
     */
    public static String toJson(Object requestBodyJsonBean){
        // Null or an empty string gives an empty string instead of Gson's JSON for those values.
        if (requestBodyJsonBean == null || requestBodyJsonBean.equals("")){
            return "";
        }

        Gson gson = new Gson();
        return gson.toJson(requestBodyJsonBean);

    }

    public static Map<String,String> getMap(Object entity){
        return entityToMap(entity);
    }
    /**
     * 实体类转map
     */
    public static Map<String, String> entityToMap(Object entity) {
        Map<String, String> map = new HashMap<>();
        Class clazz = entity.getClass();

        // Only fields declared on the runtime class are read, so inherited fields are not
        // included.
        Field[] fields = clazz.getDeclaredFields();  //获取所有的字段
        for (Field field:fields){
            try {
                boolean isAccessible = field.isAccessible();
                field.setAccessible(true);
                Object object = field.get(entity);
                String key = field.getName();
                String value = null;
                // Null fields are left out of the map; other values use toString, so an Integer 5
                // becomes "5".
                if (object instanceof String)
                    value = (String) object;
                else if (object == null)
                    continue;
                else
                    value = object.toString();
                map.put(key, value);
                field.setAccessible(isAccessible);

            } catch (Exception e) {
                // A field that cannot be read is logged and skipped, and the remaining fields are
                // still added.
                e.printStackTrace();
            }
        }
        return map;
    }

}
