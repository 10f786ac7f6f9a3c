package com.android.myvolley;

/**
 * 
 * 抽象的网络请求接口，由所有的实现类来实现
 */
public interface Network {
    /**
     * 
     * @param request 发出请求，当前的类型
     * @return 包含返回值的Response类
     * @throws VolleyError 如果请求过程中出现异常就抛出
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
