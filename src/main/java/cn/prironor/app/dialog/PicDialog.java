package cn.prironor.app.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.utils.PermissionUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import org.xutils.view.annotation.Event;

/**
 * Bottom sheet offering camera or gallery; results return to mContext with request code 188, and
 * mContext is cast to Activity, so it must be one.
 */
public class PicDialog extends BaseDialog {
    private final Context mContext;
    private int REQUEST_CODE;
    /**
     * 1 means a single pick with crop and compression; larger values allow several gallery picks
     * with both turned off.
     */
    public int picSize = 1;

    public PicDialog(Context context) {
        super(context);
        this.mContext = context;
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    @Override
    protected int setLayout() {
        return R.layout.pic_dialog;
    }

    @Event({R.id.cancelTv, R.id.albomTv, R.id.cameraTv})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.cameraTv:
                REQUEST_CODE = PictureConfig.CHOOSE_REQUEST;
                // Without camera permission it only requests it, with code 10, and closes; the
                // user must tap again after granting.
                if (!PermissionUtils.getCheck(mContext, Manifest.permission.CAMERA)) {
                    PermissionUtils.getRequest(mContext, Manifest.permission.CAMERA, 10);

                } else {
                    // The camera always uses single selection, whatever picSize is.
                    PictureSelector.create((Activity) mContext)
                            .openCamera(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .maxSelectNum(picSize)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .imageSpanCount(4)// 每行显示个数 int
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .sizeMultiplier(0.5f)
                            .enableCrop(picSize == 1)// 是否裁剪 true or false
                            .compress(picSize == 1)// 是否压缩 true or false
                            .freeStyleCropEnabled(picSize == 1)// 裁剪框是否可拖拽 true or false
                            .scaleEnabled(picSize == 1)// 裁剪是否可放大缩小图片 true or false
                            .forResult(REQUEST_CODE);//结果回调onActivityResult code
                }
                // Dismissed in both branches, whether the picker opened or a permission was
                // requested.
                dismiss();
                break;
            case R.id.albomTv:
                REQUEST_CODE = PictureConfig.CHOOSE_REQUEST;
                ediPicInfo();
                dismiss();
                break;
            case R.id.cancelTv:
                dismiss();
                break;
        }
    }

    private void ediPicInfo() {
        // The gallery needs storage write permission, requested with code 11 when missing; the
        // picker then is not opened on this tap.
        if (!PermissionUtils.getCheck(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.getRequest(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 11);
        } else {
            PictureSelector.create((Activity) mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(picSize)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(picSize == 1 ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(false)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)
                    .compress(picSize == 1)// 是否压缩 true or false
                    .enableCrop(picSize == 1)// 是否裁剪 true or false
                    .freeStyleCropEnabled(picSize == 1)// 裁剪框是否可拖拽 true or false
                    .scaleEnabled(picSize == 1)// 裁剪是否可放大缩小图片 true or false
                    .forResult(REQUEST_CODE);//结果回调onActivityResult code
        }
    }
}
