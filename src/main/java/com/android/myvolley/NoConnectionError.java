/*
 * Error for requests that fail with no network connection, optionally carrying the underlying
 * cause.
 */
package com.android.myvolley;

/**
 * 表示由于没有网络连接而导致请求失败的情况下的错误
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
