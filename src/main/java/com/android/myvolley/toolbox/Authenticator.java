package com.android.myvolley.toolbox;

import com.android.myvolley.AuthFailureError;

/**
 * 抽象接口，用来处理认证
 */
public interface Authenticator {
    /**
     * 同步请求认证的令牌
     * @return 当前的认证令牌
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 使认证令牌无效
     * @param invalidAuthToken 无效认证令牌
     */
    public void invalidateAuthToken(String invalidAuthToken);
}
