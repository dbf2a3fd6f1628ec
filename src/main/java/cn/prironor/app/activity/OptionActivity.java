/*
 * Collects feedback text, an optional phone number and picked pictures, then posts them to the
 * server. Submitting first validates the text and shows the loading dialog. If the adapter holds
 * pictures, they are uploaded one by one, and each upload's success callback starts the next. The
 * returned hashes are joined into thumb_list, and the form is posted once the last upload
 * succeeds. The posted action is "feedback_add" unless the launching intent supplies its own,
 * which also hides the phone row.
 */
package cn.prironor.app.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.adapter.OptionAdapter;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.network.progerass.OKHttpUICallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OptionActivity extends BaseActivity {

    @ViewInject(R.id.titleEdit)
    EditText titleEdit;
    @ViewInject(R.id.numberLyt)
    LinearLayout numberLyt;
    @ViewInject(R.id.numberEdt)
    EditText numberEdt;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    private OptionAdapter mAdapter;
    /**
     * Picker results are appended here; this list is handed to OptionAdapter when the adapter is
     * built.
     */
    private ArrayList<String> picPath = new ArrayList<>();

    /**
     * Endpoint name for the final post, replaced in initView by any non-null "action" extra.
     */
    private String action = "feedback_add";

    @Override
    public int initLayout() {
        return R.layout.activity_option;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns with 25 pixels between items and no spacing at the outer edges.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 25, false));

        mAdapter = new OptionAdapter(this, picPath);

        recyclerView.setAdapter(mAdapter);

        String actionExtra = getIntent().getStringExtra("action");
        if (actionExtra != null) {
            action = actionExtra;
            numberLyt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes, the picker's CHOOSE_REQUEST and 909, are handled alike: the selected
        // paths are appended to picPath and the adapter redraws. A result other than RESULT_OK
        // changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : result) {
                    picPath.add(media.getPath());
                }
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == 909) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : result) {
                    picPath.add(media.getPath());
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Event(R.id.adTv)
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.adTv:
                if (titleEdit.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToast("مەزمۇنى بوش قالمىسۇن");
                } else if (titleEdit.getText().toString().length() < 5) {
                    ToastUtils.showToast("مەزمۇنى 5 ھەرىپتىن ئاز بولمىسۇن");
                } else {
                    // Cleared on every submit, with the upload index, so a retry uploads every
                    // picture again.
                    stringBuilder = new StringBuilder();
                    postIndex = 0;
                    loadingDialog.show();
                    // Without pictures the form is posted at once, with thumb_list sent as an
                    // empty string.
                    if (mAdapter.result.size() <= 0) {
                        feedbackInfo();
                    } else {
                        uploadImageInfo();
                    }
                }
                break;
        }
    }

    /**
     * Index into mAdapter.result of the next picture to upload; together with stringBuilder it is
     * the state carried across the chain of upload callbacks.
     */
    private int postIndex = 0;
    private StringBuilder stringBuilder;

    private void uploadImageInfo() {
        // Uploads the picture at postIndex as the "data" part with no extra fields, then calls
        // itself again from the callback until every picture is sent.
        retrofitHelper.setPostFile("upload_image", new HashMap<>(), mAdapter.result.get(postIndex), "data", new OKHttpUICallback() {
            @Override
            public void onSuccess(Call call, String o, String id) {
                try {
                    if (GsonUtils.get(o, "state").equals("normal")) {
                        // Each hash is followed by a comma, so uploads returning h1 and h2 give
                        // thumb_list "h1,h2," with a trailing comma.
                        stringBuilder.append(GsonUtils.get(o, "hash").toString()).append(",");
                        postIndex++;
                        if (postIndex >= mAdapter.result.size()) {
                            feedbackInfo();
                        } else {
                            uploadImageInfo();
                        }
                    } else {
                        // A reply whose state is not "normal" ends the chain: the remaining
                        // pictures are skipped and no feedback is posted.
                        loadingDialog.dismiss();
                        ToastUtils.showToast(GsonUtils.get(o, "title").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(long total, long current, boolean b) {

            }
        });
    }

    /**
     * phone is sent even when its row is hidden. vercode carries versionName().
     */
    private void feedbackInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("content", titleEdit.getText().toString());
        params.put("vercode", versionName());
        params.put("thumb_list", stringBuilder.toString());
        params.put("phone", numberEdt.getText().toString());

        retrofitHelper.post(action, params, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                loadingDialog.dismiss();
                // The error message is itself parsed as JSON to pull out the server's "title"; a
                // plain message gives an empty toast.
                ToastUtils.showToast((String) GsonUtils.get(throwable.getMessage(), "title"));
            }

            @Override
            public void onSuccess(String o) {
                loadingDialog.dismiss();
                // On success the form closes and the server's "title" is shown as a toast.
                finish();
                ToastUtils.showToast(GsonUtils.get(o, "title").toString());
            }

            @Override
            public void login(String s) {
                loadingDialog.dismiss();
            }

            @Override
            public void bindPhone(String s) {
                loadingDialog.dismiss();
            }
        });
    }
}
