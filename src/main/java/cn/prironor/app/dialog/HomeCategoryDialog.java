/*
 * Bottom sheet with two three-column grids, each backed by a HomeCategoryAdapter. initView binds
 * both grids to empty adapters, and initData later fills them with integer items.
 */
package cn.prironor.app.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import cn.prironor.app.R;
import cn.prironor.app.adapter.HomeCategoryAdapter;
import cn.prironor.app.bace.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class HomeCategoryDialog extends BaseDialog {

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.moreRecyclerView)
    RecyclerView moreRecyclerView;
    private HomeCategoryAdapter mAdapter;
    private HomeCategoryAdapter moreAdapter;

    public HomeCategoryDialog(Context context) {
        super(context);
        // The window animation and bottom gravity are applied in the constructor, before initView
        // runs.
        dialogAnim(R.style.appBtmDialogAnim, Gravity.BOTTOM);
    }

    @Override
    protected int setLayout() {
        return R.layout.home_category_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        moreRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new HomeCategoryAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);

        moreAdapter = new HomeCategoryAdapter(new ArrayList<>());
        moreRecyclerView.setAdapter(moreAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        List<Integer> list = new ArrayList<>();
        List<Integer> moreList = new ArrayList<>();
        // Fills list with 0 through 19, which is 20 items or 7 rows in a three-column grid, and
        // fills moreList with only the values above 16, that is 17, 18 and 19.
        for (int i = 0; i < 20; i++) {
            list.add(i);
            if (i > 16)
                moreList.add(i);
        }
        mAdapter.setNewData(list);
        moreAdapter.setNewData(moreList);
    }
}
