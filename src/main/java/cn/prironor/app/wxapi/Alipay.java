/*
 * Starts an Alipay payment on a background thread and hands the SDK's result map back to the
 * static Handler, which reacts on the looper it was bound to. pay stores the calling activity in a
 * static field that the handler later reads, so a result is always handled with the activity from
 * the most recent pay call. On status "9000" the handler either opens PaySuccessActivity (when
 * Constants.IS_Vip is set) or posts a "pay" EventBus event, then sets both pay flags. Any other
 * status clears IS_Vip and shows a failure toast.
 */
package cn.prironor.app.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.prironor.app.activity.PaySuccessActivity;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bean.PayResult;
import cn.prironor.app.config.Constants;
import cn.prironor.app.utils.ToastUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class Alipay {

    /**
     * What-code stamped on the message posted from the pay thread; handleMessage switches on it to
     * find the payment result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    // TextUtils.equals tolerates null, so a missing status simply fails the "9000"
                    // check and goes to the failure branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if(Constants.IS_Vip){
                            // Uses the static activity set by the last pay call, not one carried
                            // in the message.
                            activity.startActivity(new Intent(activity,PaySuccessActivity.class));
                        }else {
                            MessageEvent event = new MessageEvent();
                            event.setMessage("pay");
                            EventBus.getDefault().post(event);
                        }
                        // Reached after either success branch, so both flags are set whether the
                        // VIP screen or the event path ran.
                        Constants.IS_PAY=true;
                        Constants.IS_ARTICLE_PAY=true;
                    } else {
                        // Resetting the VIP flag on failure means the next successful payment
                        // takes the event path unless the flag is set again.
                        Constants.IS_Vip=false;
                        ToastUtils.showToast("پۇل تۆلەش مەغلۇپ بولدى");
                        // 该笔订单真实的支付结果，以服务端的异步通知为准（小概率状态）
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Written by pay and read by handleMessage; holds a reference to the last caller's activity.
     */
    private static Activity activity;

    /**
     * Fire-and-forget: returns at once, and the outcome arrives later through mHandler as a
     * SDK_PAY_FLAG message.
     */
    public static void pay(Activity activity, final String orderInfo) {
        Alipay.activity = activity;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the Alipay flow returns, which is why it runs on its own
                // thread instead of the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
