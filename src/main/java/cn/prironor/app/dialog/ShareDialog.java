/*
 * Offers sharing of a page title and URL to WeChat chat, WeChat Moments, QQ, the system share
 * sheet, or the clipboard. The constructor keeps the title, URL and one image URL, and each tap in
 * onClick picks a channel and then dismisses the dialog. Both WeChat paths end in shareInfo, which
 * builds a webpage message whose thumbnail comes from bitmap2Bytes and sends it through the
 * app-wide WeChat API object. The thumbnail is either the image loaded by Glide or the bundled
 * logo when no image URL was given.
 */
package cn.prironor.app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.application.App;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.qqLogin.JavaScriptUtils;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.ToastUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.xutils.view.annotation.Event;

public class ShareDialog extends BaseDialog {

    private String title = "";
    private String shareUrl = "";
    private String imageUrl = "";
    private final Context context;


    /**
     * The context is kept because the QQ and clipboard paths need it. For QQ it must be an
     * Activity.
     */
    public ShareDialog(Context context, List<String> list, String title, String shareUrl) {
        super(context);
        this.context = context;
        this.title = title;
        this.shareUrl = shareUrl;

        // the last entry of the list is used as the share image
        for (String str : list) {
            imageUrl = str;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.share_dialog_item;
    }

    @Override
    protected void initView() {
        super.initView();
        setCanceledOnTouchOutside(true);
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }


    /**
     * Every branch runs inside one try block, so a failed cast, a missing chooser target or a null
     * field is only printed, not thrown.
     */
    @Event(value = {R.id.wxLyt, R.id.copyLyt, R.id.moreLyt, R.id.qqLyt, R.id.cancelTv, R.id.circleLyt})
    private void onClick(View view) {

        try {

            switch (view.getId()) {

                case R.id.cancelTv:
                    dismiss();
                    break;

                case R.id.wxLyt:
                    // The Glide load is asynchronous: dismiss() below runs at once, and shareInfo
                    // is called later when the bitmap is ready. An empty image URL falls back to
                    // the logo, which is decoded synchronously.
                    if (!imageUrl.isEmpty()) {
                        GlideUtils.load(getContext(), imageUrl, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                shareInfo(resource, true);
                            }
                        });

                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_logo);
                        shareInfo(bitmap, true);
                    }
                    dismiss();
                    break;

                case R.id.moreLyt:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, title + shareUrl);
                    getContext().startActivity(Intent.createChooser(intent, "\u06be\u06d5\u0645\u0628\u06d5\u06be\u0649\u0631\u0644\u06d5\u0634"));

                    dismiss();

                    break;

                case R.id.qqLyt:
                    // This cast throws ClassCastException if the dialog was built with a
                    // non-Activity context. The catch below then swallows it and the dialog stays
                    // open.
                    new JavaScriptUtils().qqShareFriends((Activity) context, title, shareUrl, imageUrl);

                    dismiss();
                    break;

                case R.id.copyLyt:
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the URL goes to the clipboard, not the title.
                    ClipData clip = ClipData.newPlainText("Label", shareUrl);
                    clipboard.setPrimaryClip(clip);

                    ToastUtils.showToast("كۆچۈرۈلدى");

                    dismiss();
                    break;

                case R.id.circleLyt:
                    // This branch matches the WeChat chat branch except for the false flag, which
                    // selects the Moments scene in shareInfo.
                    if (!imageUrl.isEmpty()) {
                        GlideUtils.load(getContext(), imageUrl, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                shareInfo(resource, false);
                            }
                        });

                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_logo);
                        shareInfo(bitmap, false);
                    }
                    dismiss();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the WeChat request from the fields set in the constructor. The title fills both the
     * message title and its description. isShareToWx true means a chat (session) and false means
     * Moments (timeline). The request is sent through the static App.wxApi, so that object must be
     * set up before sharing.
     */
    private void shareInfo(Bitmap bitmap, boolean isShareToWx) {
        //初始化WXWebpageObject，填写url
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = title;

        // The bitmap is encoded here on the calling thread. For Glide loads this runs inside the
        // load callback.
        msg.thumbData = bitmap2Bytes(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        //分享到朋友圈设置为WXSceneTimeline，分享给朋友为WXSceneSession
        req.scene = !isShareToWx ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        App.wxApi.sendReq(req);
    }

    /**
     * bitmap转为byte
     */
    private byte[] bitmap2Bytes(Bitmap bm) {
        // Returns the PNG bytes if they fit in 32 KB. Otherwise it re-encodes as JPEG at falling
        // quality until the result fits or the quality floor is reached.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This PNG output is kept only if it is already 32 KB or less (WeChat's thumbnail limit).
        // Otherwise the first loop pass resets it.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Trace: with a large PNG, passes encode JPEG at 100, 90 and so on down to 20, and options
        // ends at 10, which stops the loop after nine passes. If quality 20 still exceeds 32 KB,
        // those bytes are returned anyway.
        int options = 100;
        //循环判断压缩后的字节数是否大于32K,大于继续压缩
        while (baos.toByteArray().length > 32 * 1024 && options != 10) {
            //重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            //以options%的质量压缩图片
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            //每次都减少10
            options -= 10;
        }
        return baos.toByteArray();
    }
}
