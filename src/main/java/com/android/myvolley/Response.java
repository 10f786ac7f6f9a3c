/*
 * Holds the outcome of one request as either a parsed result with its cache metadata or a
 * VolleyError. Both constructors are private, so instances come only from the success and error
 * factories. A successful response always has a null error, and an error response has a null
 * result and cache entry.
 */
package com.android.myvolley;

/**
 * 含有一个一个标准回调的请求的结果
 */
public class Response<T> {

    /**
     * 异步响应处理接口，需要实现这个接口，在注册了指定的请求后，当收到服务器响应时次方法就会被回调
     */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /**
     * 响应的错误接口
     */
    public interface ErrorListener {
        /**
         * 在请求期间产生的错误和回调
         * 
         * @param error 相应中含有的错误的细节和对应的 {@link com.android.myvolley.VolleyError}
         */
        public void onErrorResponse(VolleyError error);
    }

    /** 解析后的响应结果，失败为空 */
    public final T result;

    /** 响应的缓存元数据，失败为空 */
    public final Cache.Entry cacheEntry;

    /** 请求期间发生的错误，如果有的话 */
    public final VolleyError error;

    /** 是否是中间响应 */
    public boolean intermediate = false;


    /**
     * 返回一个成功向应的结果
     * 
     * @param result 请求响应的类型的值
     * @param cacheEntry cache元链接，如果有的话
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 创建一个错误响应请求.
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** 请求时候成功的 */
    public boolean isSuccess() {
        // Success depends only on the error being absent, so a success built with a null result
        // still reports as successful.
        return error == null;
    }


    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
