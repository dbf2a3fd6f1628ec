/*
 * A centered dialog that shows a vertical list whose adapter is left to the caller, since the
 * injected RecyclerView is public and only gets its linear layout manager here; the cancel view
 * closes it.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseDialog;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RecyclerDialog extends BaseDialog {


    @ViewInject(R.id.recyclerView)
    public RecyclerView recyclerView;

    public RecyclerDialog(Context context) {
        super(context);
    }

    @Override
    protected int setLayout() {
        return R.layout.recycler_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout manager is set in initView, so the injected view must already be bound by the
        // base class before this runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dialogAnim(0,Gravity.CENTER);
    }

    @Event(R.id.cancelTv)
    private void onclick(View view){
        int id = view.getId();
        if (id == R.id.cancelTv) {
            dismiss();
        }
    }
}
