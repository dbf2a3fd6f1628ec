package cn.prironor.app.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.prironor.app.R;
import cn.prironor.app.application.App;
import cn.prironor.app.utils.GlideUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page to WeChat; toWechat targets a chat session and toCircle the timeline.
 */
public class ShareManager {
    private static Bitmap bitmaps;

    public static void toWechat(String url,String title,String shareUrl){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl; // 分享 Url
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // The description repeats the title.
        msg.description = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        sendWithThumb(url, req);
    }
    public static void toCircle(String url,String title,String shareUrl){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl; // 分享 Url
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene =  SendMessageToWX.Req.WXSceneTimeline;
        sendWithThumb(url, req);

    }

    /**
     * Tries PNG first; while over 32 KB (WeChat's thumbnail limit), re-encodes as JPEG at quality
     * 100, 90 and so on down to 20. It stops when under the limit, and quality 10 is never tried.
     */
    private static byte[] bitmap2Bytes(Bitmap srcBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length > 32 * 1024) {
            if (options == 10)
                break;
            baos.reset();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }
    /**
     * Sends the request once its thumbnail is ready: the picture at url when Glide delivers it
     * (a failed load sends nothing), or the app logo for an empty url.
     */
    private static void sendWithThumb(String url, final SendMessageToWX.Req req) {
        if (!url.isEmpty()) {
            GlideUtils.load(App.mContext, url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    bitmaps = resource;
                    req.message.thumbData = bitmap2Bytes(bitmaps);
                    App.wxApi.sendReq(req);
                }
            });
        } else {
            // An empty URL uses the app logo.
            bitmaps = BitmapFactory.decodeResource(App.mContext.getResources(), R.mipmap.ic_logo);
            req.message.thumbData = bitmap2Bytes(bitmaps);
            App.wxApi.sendReq(req);
        }
    }
}
