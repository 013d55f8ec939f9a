package com.bravoto.wanpai.net;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Callbacks for one ApiTool request. Errors, cancellation and completion each have their own
 * method.
 */
public interface ApiListener {
	/**
	 * 返回数据异常
	 * @param ex
	 * @param params 请求参数
	 */
	public void onException(Throwable ex, RequestParams params);

	/**
	 * 用户取消
	 * @param cex
	 */
	public void onCancelled(Callback.CancelledException cex);

	/**
	 * 返回数据错误
	 * @param map
	 * @param params 请求参数
	 */
	public void onError(Map<String, String> map, RequestParams params);

	/**
	 * 返回数据完成
	 * @param params 请求参数
	 * @param result 成功时服务器返回的json json.data即返回数据
	 * @param method
	 */
	public void onComplete(RequestParams params, String result, String method);

	/**
	 * Like onException, with an extra type string.
	 */
	public void onExceptionType(Throwable ex, RequestParams params, String type);
}
