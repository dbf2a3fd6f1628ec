/*
 * Lets the user pick one video, shows its first frame, and publishes it with a title. Picking goes
 * through PictureSelector after a write-storage permission check. The result handler stores the
 * video path, writes the first frame to a JPEG file and keeps that file's path. On submit,
 * imgThumb carries the thumbnail hash from the first upload to the final post. The loading dialog
 * shown on submit stays up across the requests and is dismissed by the final post's callbacks, a
 * non-normal upload state or an upload's network error.
 */
package cn.prironor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.progerass.OKHttpUICallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.PermissionUtils;
import cn.prironor.app.utils.ToastUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddVideoActivity extends BaseActivity {

    @ViewInject(R.id.videoImgBox)
    RelativeLayout videoImgBox;

    @ViewInject(R.id.titleEdt)
    EditText titleEdt;

    @ViewInject(R.id.videoImg)
    ImageView videoImg;

    /**
     * Empty until a video is picked. Submitting is refused while it is empty, or while
     * videoImgPath is null because no thumbnail could be written.
     */
    private String videoPath = "";
    /**
     * Starts as an empty string, not null, so before any pick it is the empty videoPath that
     * blocks submitting.
     */
    private String videoImgPath = "";
    /**
     * Hash returned by the thumbnail upload; it is set before the video upload starts and is sent
     * as thumb_list in the final post.
     */
    private String imgThumb;

    @Override
    protected void initView() {
        super.initView();
        setBack();

    }

    @Event({R.id.addTv, R.id.addVideo, R.id.againVideoLyt, R.id.playVideoImg})
    private void onclick(View v){
        switch (v.getId()){
            case R.id.addTv:
                if (videoPath.isEmpty() || videoImgPath == null){
                    ToastUtils.showToast("\u0641\u0649\u0644\u0649\u0645 \u062a\u0627\u0644\u0644\u0627\u06ad");
                    return;
                }
                loadingDialog.show();
                // Starts with the thumbnail; when that upload succeeds, uploadVideoInfo calls
                // itself with the video path.
                uploadVideoInfo("upload_image", videoImgPath);
                break;

            case R.id.addVideo:
            case R.id.againVideoLyt:
                pickVideoInfo();
                break;

            case R.id.playVideoImg:
                // Plays videoPath through the selector's external video player.
                PictureSelector.create(this).externalPictureVideo(videoPath);
                break;
        }
    }

    // uploads the thumbnail first, then the video, then posts both hashes
    private void uploadVideoInfo(String action, String filePath) {
        // Both uploads share this callback, and the action argument tells which step has just
        // finished; the file goes in the "data" part with no other form fields.
        retrofitHelper.setPostFile(action, new HashMap<>(), filePath, "data", new OKHttpUICallback() {
            @Override
            public void onSuccess(Call call, String o, String body) {
                try {
                    // A "state" of "normal" means success; any other state ends the chain and
                    // shows the server's title.
                    if ((GsonUtils.get(o, "state").equals("normal"))){
                        if (action.equals("upload_image")){
                            imgThumb = GsonUtils.get(o, "hash").toString();
                            uploadVideoInfo("upload_video", videoPath);
                        }else{
                            uploadsPostInfo(GsonUtils.get(o, "hash").toString());
                        }
                    }else{
                        loadingDialog.dismiss();
                        ToastUtils.showToast(GsonUtils.get(o, "title").toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast(getString(R.string.state_no_net));
            }

            @Override
            public void onProgress(long totalSize, long currentSize, boolean done) {
            }
        });
    }

    /**
     * Sends the video hash, the thumbnail hash saved in imgThumb, and the title text as typed.
     */
    private void uploadsPostInfo(String hash) {
        Map<String, Object> map = new HashMap<>();
        map.put("hash", hash);
        map.put("thumb_list", imgThumb);
        map.put("title", titleEdt.getText().toString());
        retrofitHelper.post("video_uploads_post", map, new HttpCallback() {
            @Override
            public void onSuccess(String vx) {
                loadingDialog.dismiss();
                ToastUtils.showToast(GsonUtils.get(vx, "title").toString());
                // The screen closes once the server's title has been shown.
                finish();
            }
            @Override
            public void login(String vx) {
                loadingDialog.dismiss();
                startLogin();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtils.showToast((String) GsonUtils.get(e.getMessage(), "title"));
            }

            @Override
            public void bindPhone(String vx) {
                loadingDialog.dismiss();
            }
        });
    }

    private void pickVideoInfo() {
        // Without the permission this only requests it, with request code 11, and does not open
        // the picker on this tap.
        if (!PermissionUtils.getCheck(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.getRequest(this, "android.permission.WRITE_EXTERNAL_STORAGE", 11);
        }else{
            // Opens the gallery for exactly one video, with camera capture offered; the choice
            // comes back to onActivityResult under request code 2.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .previewImage(true)//是否预览图片
                    .enableCrop(false)// 是否裁剪
                    .withAspectRatio(1, 1)//裁剪比例 如16:9 4:4 3:2 3:4 1:1 可自定义
                    .hideBottomControls(true)
                    .isCamera(true)// 是否显示拍照按钮
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .previewEggs(true)//预览图片时 是否增强左右滑动图片体验
                    .forResult(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results leave the earlier selection and thumbnail path unchanged.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        if (data == null){
            return;
        }
        switch (requestCode){
            case 2:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first entry is used; single-selection mode with a maximum of one limits
                // the list to one item.
                videoPath = selectList.get(0).getPath();
                // The frame is read here for the preview, and read again below for the file that
                // is uploaded as the thumbnail.
                videoImg.setImageBitmap(videoToFirstBitmap(videoPath));
                videoImgBox.setVisibility(View.VISIBLE);
                Bitmap bitmap = videoToFirstBitmap(videoPath);
                String path = bitmapToStringPath(bitmap);
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(path);
                // Becomes null if no frame was read or writing the thumbnail failed; submitting
                // is then refused.
                videoImgPath = localMedia.getPath();
                break;
        }
    }
    /**
     * 视频缩略图
     * @param uri 文件路径
     */
    private Bitmap videoToFirstBitmap(String uri) {
        android.media.MediaMetadataRetriever media = new android.media.MediaMetadataRetriever();
        // getFrameAtTime() with no arguments may return null, which bitmapToStringPath turns into
        // a null path.
        media.setDataSource(uri);
        return media.getFrameAtTime();
    }
    /**
     * Bitmap转File
     */
    @SuppressLint("SdCardPath")
    private String bitmapToStringPath(Bitmap bitmap){
        String mfilePath;
        // Writes under /sdcard/pic/thumb/ when external storage is mounted, otherwise under
        // pic/thumb/ in the app's private files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mfilePath = "/sdcard/" + "pic" + "/" + "thumb" + "/";
        }else {
            mfilePath = getFilesDir().getAbsolutePath() + "/" + "pic" + "/" + "thumb" + "/";
        }
        File f = null;
        {
            // No frame could be read, so there is nothing to write.
            if (bitmap == null) {
                return null;
            }
            try {
                // A random UUID name gives every pick its own file, so earlier thumbnails are not
                // overwritten.
                f = new File(mfilePath + UUID.randomUUID().toString() + ".jpg");
                if (!f.exists()) {
                    // The pic/thumb folders are created on first use before the empty file is
                    // made.
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(f);
                // Quality 100 is the highest JPEG setting, so the thumbnail keeps full detail at a
                // larger size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);     //压缩实际质量
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Callers get null instead of a path when the file cannot be written, as they do
                // for a null bitmap.
                return null;
            }
        }
        // f is set at this point, since the try block either assigns it or returns null.
        return f.getAbsolutePath();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_add_video;
    }
}
