/*
 * Builds a WeChat PayReq from the server-supplied PayBean and sends it through the shared
 * App.wxApi, which WXEntryActivity's onCreate assigns, so that instance must exist before pay
 * runs.
 */
package cn.prironor.app.wxapi;

import cn.prironor.app.application.App;
import cn.prironor.app.bean.PayBean;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WxPay {
    public static void pay(PayBean bean){
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = bean.partnerid;
        request.prepayId = bean.prepayid;
        request.packageValue = bean.packageX;
        request.nonceStr = bean.noncestr;
        request.timeStamp = bean.timestamp;
        request.sign = bean.sign;
        App.wxApi.sendReq(request);
    }
}
