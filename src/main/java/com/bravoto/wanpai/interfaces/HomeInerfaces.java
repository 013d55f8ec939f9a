/*
 * Posts the home screen's requests: the banner list and arrangement list for a city, and sign-in.
 * Each method builds xUtils RequestParams for UrlCollect.HOST with a command, its own fields and
 * the userId and token taken from the topmost activity. It then posts them through a new ApiTool
 * that reports to the given ApiListener.
 */
package com.bravoto.wanpai.interfaces;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.net.ApiTool;
import com.bravoto.wanpai.util.UserUtil;

import org.xutils.http.RequestParams;
import com.bravoto.wanpai.util.UrlCollect;

public class HomeInerfaces {

  public void getHomeBanner(String city, ApiListener listener) {
    final RequestParams p = new RequestParams(UrlCollect.HOST);
    p.addBodyParameter("command", "auction.banner.list");
    p.addBodyParameter("city", city);
    p.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    p.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(p, listener, "auction.banner.list");
  }

  /**
   * Day is always sent as "0", so city is the only field the caller controls.
   */
  public void getHomeDateList(final String city, ApiListener listener) {
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "auction.arrange.list");
    param.addBodyParameter("city", city);
    param.addBodyParameter("day", "0");
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    new ApiTool().postApi(param, listener, "auction.arrange.list");
  }

  /**
   * Sign-in sends nothing beyond the command and the session credentials.
   */
  public void signIn(ApiListener listener) {
    RequestParams params = new RequestParams(UrlCollect.HOST);
    params.addBodyParameter("command", "user.sign.in");
    params.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    params.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    new ApiTool().postApi(params, listener, "user.sign.in");
  }

}
