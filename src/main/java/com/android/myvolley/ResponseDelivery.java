package com.android.myvolley;

/**
 * 返回结果处理类
 */
public interface ResponseDelivery {
	/**
	 * 分发Response结果
	 */
	public void postResponse(Request<?> request, Response<?> response);

	/**
	 * 用于带Runnable
	 */
	public void postResponse(Request<?> request, Response<?> response,
			Runnable runnable);

	/**
	 * 分发Response的错误结果
	 */
	public void postError(Request<?> request, VolleyError error);
}
