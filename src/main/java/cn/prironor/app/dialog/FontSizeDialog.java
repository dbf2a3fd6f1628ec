/*
 * Centered dialog for choosing a text size on a three-step seek bar. The saved size sets where the
 * thumb starts, onProgressChanged records the current step in tvSize, and submit saves that step
 * and relaunches MainActivity.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.activity.MainActivity;
import cn.prironor.app.bace.BaseDialog;
import cn.prironor.app.utils.SpFontSize;

import com.warkiz.widget.IndicatorSeekBar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FontSizeDialog extends BaseDialog implements IndicatorSeekBar.OnSeekBarChangeListener {
    @ViewInject(R.id.seekBarTvSize)
    IndicatorSeekBar seekBarTvSize;
    /**
     * The chosen step, one of 0, 50 or 100. It starts at 0 and changes only when progress lands
     * exactly on one of those values.
     */
    private int tvSize;

    public FontSizeDialog(Context context) {
        super(context);
        dialogAnim(R.style.animationUpPopup, Gravity.CENTER);
    }

    @Override
    protected int setLayout() {
        return R.layout.font_size_dialog;
    }

    @Override
    protected void initView() {
        super.initView();

        seekBarTvSize.setOnSeekChangeListener(this);
        int savedSize = SpFontSize.getTvSize(getContext());
        // Any saved value other than 0 or 50 puts the thumb at 100; for example, a saved 75 shows
        // as the largest step.
        if (savedSize == 0) {
            seekBarTvSize.setProgress(0);
        } else if (savedSize == 50) {
            seekBarTvSize.setProgress(50);
        } else {
            seekBarTvSize.setProgress(100);
        }
    }

    @Event({R.id.cancelBuffer, R.id.submitBuffer})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.cancelBuffer:
                dismiss();
                break;
            case R.id.submitBuffer:
                SpFontSize.saveTvSize(getContext(), tvSize);
                dismiss();
                Intent intent = new Intent(getContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
                // NEW_TASK lets the launch go ahead from the dialog's context.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
        // A progress value in between, such as 30, leaves tvSize at the last exact step it
        // reached.
        if (progress == 0) {
            tvSize = 0;
        } else if (progress == 50) {
            tvSize = 50;
        } else if (progress == 100) {
            tvSize = 100;
        }

    }

    @Override
    public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String s, boolean fromUserTouch) {

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }
}
