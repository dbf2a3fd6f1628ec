/*
 * Hosts three tabbed pages of horizontal video lists and adds an edit mode for deleting items from
 * the visible page. pagerInfo builds one HorizontalVideoFragment per tab, each given its own list
 * action, and wires them into the indicator and pager. The toolbar's left label switches edit
 * mode: it changes the current page's adapter type and slides the bottom delete bar open or shut.
 * mAdapter() reaches into the visible page for its adapter and hooks its selection callback into
 * delId and the delete button. dellInfo sends the chosen ids to the server and reloads the visible
 * page.
 */
package cn.prironor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.interfaces.SelectListener;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.UIToolBarLyt;

import com.github.florent37.viewanimator.ViewAnimator;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyAllHorizontalVideoFragment extends BaseFragment {
    @ViewInject(R.id.uiTollBar)
    UIToolBarLyt uiTollBar;
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    @ViewInject(R.id.checkTv)
    TextView checkTv;
    @ViewInject(R.id.deleteTv)
    TextView deleteTv;
    @ViewInject(R.id.delLyt)
    LinearLayout delLyt;
    /**
     * TABNAME and ACTION are parallel: index i gives the tab title and the list action for the
     * i-th page, so both must keep the same length, because pagerInfo loops over TABNAME.length
     * and indexes ACTION with the same i.
     */
    private String[] TABNAME = {"ئۆچۈرۈلگىنى"
            , "تەستىقلىنىۋاتقىنى"
            , "ئېلان قىلىنغىنى"};
    private String[] ACTION = {"ulist_vedio_waste_list"
            , "ulist_vedio_wait_list"
            , "ulist_vedio_normal_list"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    /**
     * isDel is true while the delete bar is open and the current adapter is in type 1; isSelectAll
     * tracks which of the two select-all labels checkTv shows.
     */
    private boolean isDel = false;
    private boolean isSelectAll = false;
    /**
     * Holds whatever adapter.selectedId() last returned, and it is appended unchanged to the
     * delete request.
     */
    private String delId = "";
    /**
     * Only the last page built in the loop remains here; every page is read back from the
     * fragments list.
     */
    private HorizontalVideoFragment fr;
    private SelectListener listener;

    @Override
    protected int initLayout() {
        return R.layout.fragment_my_all_article;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each tap flips edit mode, and the delete button also triggers it through callOnClick to
        // leave edit mode after a delete.
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDel) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    // Type 0 ends selection mode and type 1 starts it, but only on the adapter of
                    // the page now showing.
                    mAdapter().setType(0);
                    // The bar animates between 50dp and 0; noSelectItem later reads its layout
                    // height to decide whether it is still open.
                    ViewAnimator.animate(delLyt)
                            .height(DensityUtil.dip2px(50), 0)
                            .duration(200)
                            .start();
                    isDel = false;
                } else {
                    // Entering edit mode always starts with select-all off, so the label and
                    // isSelectAll agree with an empty selection.
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    isSelectAll = false;
                    mAdapter().setType(1);
                    ViewAnimator.animate(delLyt)
                            .height(0, DensityUtil.dip2px(50))
                            .duration(200)
                            .start();
                    uiTollBar.leftTollBar_Tv.setText("تامام");
                    isDel = true;
                }
                if (listener != null) {
                    // The outside listener receives 0 just after edit mode is entered and 1 just
                    // after it is left.
                    listener.onSelect(!isDel?1:0);
                }
            }
        });

        uiTollBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });

        pagerInfo();

        showContent();

    }

    private void pagerInfo() {
        for (int i = 0; i < TABNAME.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION[i]);
            fr = new HorizontalVideoFragment();
            fr.setArguments(bundle);
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }
        setTabPager(indicatorView,
                viewpager,
                tabs, fragments);
        // With three pages the limit is 2, so every page stays attached and keeps its adapter
        // while swiping; mAdapter and noSelectItem depend on those adapters existing.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        // The pager opens on the last tab, index 2.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to another tab while editing resets every page to type 0 and closes the
                // bar, so a selection never follows the user onto a different tab.
                if (isDel) {
                    noSelectItem();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns null when the visible page has not built its adapter yet, and callers use the result
     * directly. Each call installs a fresh selection callback, so later count changes store the
     * adapter's selected ids in delId and show the count in the delete button, e.g. three chosen
     * items show "( 3 )".
     */
    private BaseQuickItemAdapter mAdapter() {
        final BaseQuickItemAdapter adapter = ((HorizontalVideoFragment) fragments.get(viewpager.getCurrentItem())).mAdapter;
        if (adapter != null)
            adapter.setSelect(new SelectListener() {
                @Override
                public void onSelect(int count) {
                    delId = adapter.selectedId();
                    deleteTv.setText("تاللىغاننى ئۆچۈرەي ( " + count + " )");
                }
            });
        return adapter;
    }

    private void noSelectItem() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseQuickItemAdapter adapter = ((HorizontalVideoFragment) fragments.get(i)).mAdapter;
            if (adapter != null) {
                adapter.setType(0);
                // The label reset, collapse and listener report run only while the bar still has a
                // positive height, that is, while it is open.
                if (delLyt.getLayoutParams().height > 0) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    ViewAnimator.animate(delLyt)
                            .height(DensityUtil.dip2px(50), 0)
                            .duration(200)
                            .start();
                    isDel = false;
                    if (listener!=null)listener.onSelect(!isDel?1:0);
                    checkTv.setSelected(false);
                    isSelectAll = false;
                }
            }
        }
    }

    /**
     * xUtils routes clicks on both the select-all and the delete view to this method.
     */
    @Event(value = {R.id.checkTv, R.id.deleteTv})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.checkTv:
                // Select-all works only on the visible page's adapter, and the label shows the
                // action the next tap will take.
                if (isSelectAll) {
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    mAdapter().isSelect(false);
                    isSelectAll = false;
                } else {
                    checkTv.setText("ھەممىنى تاللىماي");
                    checkTv.setSelected(true);
                    mAdapter().isSelect(true);
                    isSelectAll = true;
                }
                break;
            case R.id.deleteTv:
                // Nothing is sent when the selection is empty. Otherwise the ids are read again,
                // the request goes out, and the simulated toolbar tap runs the branch that leaves
                // edit mode, because isDel is still true.
                if (mAdapter().getSelectedItem().size() > 0) {
                    delId = mAdapter().selectedId();
                    dellInfo();
                    uiTollBar.leftTollBar_Tv.callOnClick();
                }
                break;
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    private void dellInfo() {
        // The ids are joined to the action string after "&id=", and the whole string is handed to
        // retrofitHelper.getRequest.
        retrofitHelper.getRequest("ulist_vedio_list_dell&id=" + delId, new HttpCallback() {

            @Override
            public void bindPhone(final String result) {

            }

            @Override
            public void login(final String result) {

            }

            @Override
            public void onSuccess(final String result) {
                ((HorizontalVideoFragment) fragments.get(viewpager.getCurrentItem())).refreshLayout.autoRefresh();
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(final Throwable e) {
                // The exception message is itself parsed as JSON, and its "title" field is shown.
                ToastUtils.showToast(GsonUtils.get(e.getMessage(), "title").toString());
            }
        });
    }
}
