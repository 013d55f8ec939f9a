/*
 * Builds one POST request per server command and hands it to ApiTool. Each method fills an xUtils
 * RequestParams aimed at UrlCollect.HOST with a "command" parameter naming the operation, any
 * call-specific fields, and the current userId and token read through UserUtil from the activity
 * AppManager reports as topmost. A fresh ApiTool posts it with a tag string, and the caller gets
 * the outcome only through the ApiListener it passes in. The methods share no state, so they can
 * be called in any order, and each call reads the credentials anew.
 */
package com.bravoto.wanpai.interfaces;

import com.bravoto.wanpai.Base.AppManager;
import com.bravoto.wanpai.net.ApiListener;
import com.bravoto.wanpai.net.ApiTool;
import com.bravoto.wanpai.util.UserUtil;

import org.xutils.http.RequestParams;
import com.bravoto.wanpai.util.UrlCollect;

public class Courier2 {

  private String module = "Courier";

  /**
   * Asks the server about refunding the user's deposit; only the command and the session
   * credentials are sent.
   */
  public void refundDeposit(ApiListener listener) {//是否可以领取保证金
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    // The server picks the operation from this command string, so it must match the server's name
    // exactly; the same string is passed as the tag to postApi.
    param.addBodyParameter("command", "user.deposit.refund");
    // Credentials are looked up at call time from the topmost activity rather than kept in a
    // field, so each request carries whatever user is signed in at that moment.
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "user.deposit.refund");
  }

  /**
   * Applies for bidding on one auction; auctionId is forwarded unchanged as the only extra field.
   */
  public void apply(String auctionId, ApiListener listener) {//保证金申请
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "auction.bidding.apply");
    param.addBodyParameter("auctionId", auctionId);
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "auction.bidding.apply");

  }

  /**
   * Confirms receipt for one auction order, identified by auctionOrderId.
   */
  public void receive(String auctionOrderId, ApiListener listener) {
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "auction.affrim.receive");
    param.addBodyParameter("auctionOrderId", auctionOrderId);
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "auction.affrim.receive");
  }

  public void adDetails(ApiListener listener) {//广告
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "config.advertisement");
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "config.advertisement");
  }

  public void message(ApiListener listener) {
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "user.messagecenter.list");
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "user.messagecenter.list");
  }

  /**
   * Type and shareId are passed through exactly as given, with no checks on their values.
   */
  public void share(String type,String shareId,ApiListener listener){
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "user.share.gold.gain");
    param.addBodyParameter("type",type);
    param.addBodyParameter("shareId",shareId);
    param.addBodyParameter("token",UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("userId",UserUtil.getUserId(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "user.share.gold.gain");

  }

  public void orderDetails(String id, ApiListener listener) {//订单详情
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "auction.order.detail");
    param.addBodyParameter("orderId", id);
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "auction.order.detail");
  }

  /**
   * Sends pubsJson as one opaque string parameter; building the JSON text is left to the caller.
   */
  public void checkVersion(String pubsJson,ApiListener listener) {//版本更新
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "config.app.update.check");
    param.addBodyParameter("pubsJson", pubsJson);
    param.addBodyParameter("token",UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("userId",UserUtil.getUserId(AppManager.getInstance().getTopActivity()));


    new ApiTool().postApi(param, listener, "config.app.update.check");
  }

  /**
   * Fetches one page of bid records for an auction. String.valueOf turns index into pageNow, so
   * index 3 is sent as "3", and pageSize is fixed at 10. To get more records the caller must call
   * again with the next index.
   */
  public void biddingRecord(String auctionId,int index, ApiListener listener) {//拍牌记录
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "auction.bid.record.list");
    param.addBodyParameter("pageNow", String.valueOf(index));
    param.addBodyParameter("auctionId", auctionId);
    param.addBodyParameter("pageSize", "10");

    param.addBodyParameter("token",UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("userId",UserUtil.getUserId(AppManager.getInstance().getTopActivity()));

    // The tag passed here is "auction.bid.record", which differs from the command string, so code
    // that matches on the tag must use this value.
    new ApiTool().postApi(param, listener, "auction.bid.record");
  }

  /**
   * Changes the bound phone number; successToken and verifyCode are sent beside the session token,
   * so the caller must supply both.
   */
  public void updatePhone(String phone, String successToken, String verifyCode, ApiListener listener) {
    final RequestParams param = new RequestParams(UrlCollect.HOST);
    param.addBodyParameter("command", "user.setting.phone");
    param.addBodyParameter("phone", phone);
    param.addBodyParameter("successToken", successToken);
    param.addBodyParameter("verifyCode", verifyCode);
    param.addBodyParameter("token", UserUtil.getToken(AppManager.getInstance().getTopActivity()));
    param.addBodyParameter("userId", UserUtil.getUserId(AppManager.getInstance().getTopActivity()));

    new ApiTool().postApi(param, listener, "user.setting.phone");
  }

}
