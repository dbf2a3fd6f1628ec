/*
 * Bottom sheet that lists the AudioPlayer queue. initView sizes the panel to nearly the full
 * screen and gives the list an inline adapter filled from player.mQueue. Each row shows its title,
 * a lock icon, and either its 1-based number or a playing marker. The adapter is public, so code
 * outside the dialog can reach it.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.prironor.app.R;
import cn.prironor.app.audio.MusicData;
import cn.prironor.app.audio.player.AudioPlayer;
import cn.prironor.app.bace.BaseDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MusicListDialog extends BaseDialog {

    @ViewInject(R.id.contentLyt)
    LinearLayout contentLyt;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    public BaseQuickAdapter mAdapter;

    public MusicListDialog(Context context) {
        super(context);
    }

    /**
     * The close icon is the only view wired here, and tapping it just dismisses the dialog.
     */
    @Event(R.id.closeIv)
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
                dismiss();
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.music_list_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The height is the screen height minus 70dp; for example, a 1920px screen at density 3
        // gives 1920 - 210 = 1710px.
        contentLyt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels - DensityUtil.dip2px(70)));

        AudioPlayer player = AudioPlayer.getInstance();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseQuickAdapter(R.layout.music_list_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                // Every queue item must be a MusicData, since the cast fails for any other type;
                // is_free must also be non-null, and the lock shows only when it equals the string
                // 1.
                MusicData musicData = (MusicData) item;
                helper.setText(R.id.titleTv, musicData.title);
                // Set both states so recycled rows don't keep a stale lock icon
                helper.setVisible(R.id.lockIv, musicData.is_free.equals("1"));
                // Row numbers are 1-based, so adapter position 0 shows 1.
                helper.setText(R.id.indexIv, (helper.getAdapterPosition() + 1) + "");
                // A playing row gets the highlight colour and shows the play icon in place of its
                // number; any other row sets all three back, so each bind fully decides the row's
                // look.
                if (musicData.isPlay) {
                    helper.setTextColor(R.id.titleTv, ContextCompat.getColor(MusicListDialog.this.getContext(), R.color.color_ff4d44));
                    helper.setVisible(R.id.isPlayIv, true);
                    helper.setVisible(R.id.indexIv, false);
                } else {
                    helper.setTextColor(R.id.titleTv, ContextCompat.getColor(MusicListDialog.this.getContext(), R.color.color_333));
                    helper.setVisible(R.id.isPlayIv, false);
                    helper.setVisible(R.id.indexIv, true);
                }
            }
        };

        mAdapter.setNewData(player.mQueue);
        recyclerView.setAdapter(mAdapter);
    }
}
