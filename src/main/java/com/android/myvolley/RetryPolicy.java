package com.android.myvolley;

/**
 * 重试策略
 */
public interface RetryPolicy {

    /**
     * 请求超时时间，单位毫秒
     */
    public int getCurrentTimeout();

    /**
     * 获得目前为止已经尝试了多少次
     */
    public int getCurrentRetryCount();

    /**
     * 重试几次对应的错误
     * @throws VolleyError 传入的参数在重试的时候如果用完了，就抛出异常
     */
    public void retry(VolleyError error) throws VolleyError;
}
