/*
 * Hosts three tabbed pages of video lists, each built from a VideoFragment with its own list
 * action, and lets the user delete items from the visible page. The toolbar's left label turns
 * edit mode on and off by switching the current adapter's type and sliding the bottom delete bar
 * open or closed. mAdapter() fetches the visible page's adapter and installs a selection callback
 * that keeps delId and the delete button count current. The delete button sends delId to the
 * server through dellInfo, leaves edit mode, and the visible page reloads when the request
 * succeeds.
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

public class MyAllVideoFragment extends BaseFragment {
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
    private String[] TABNAME = {"ئۆچۈرۈلگىنى"
            , "تەستىقلىنىۋاتقىنى"
            , "ئېلان قىلىنغىنى"};
    /**
     * ACTION[i] is passed as the "action" argument of the i-th page, whose tab title is
     * TABNAME[i]; the two arrays must stay the same length.
     */
    private String[] ACTION = {"ulist_video_waste_list"
            , "ulist_video_wait_list"
            , "ulist_video_normal_list"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    /**
     * isDel marks edit mode, meaning the bar is open and the adapter is in type 1; isSelectAll
     * mirrors the checkTv toggle.
     */
    private boolean isDel = false;
    private boolean isSelectAll = false;
    /**
     * delId is written only by the selection callback installed in mAdapter(), so it holds the ids
     * from the most recent selection change.
     */
    private String delId = "";
    /**
     * Ends up holding only the last page created; the pages are read back from fragments.
     */
    private VideoFragment fr;
    private SelectListener listener;

    @Override
    protected int initLayout() {
        return R.layout.fragment_my_all_article;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each tap toggles edit mode; after a successful delete tap, the delete handler also calls
        // it to close the bar.
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDel) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    // Only the visible page's adapter changes type: 0 for normal display, 1 for
                    // selection.
                    mAdapter().setType(0);
                    // The bar animates from 50dp down to 0; noSelectItem checks this height to
                    // tell whether the bar is open.
                    ViewAnimator.animate(delLyt)
                            .height(DensityUtil.dip2px(50), 0)
                            .duration(200)
                            .start();
                    isDel = false;
                } else {
                    // On entry, select-all is cleared so the label starts from the unselected
                    // state.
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
                if (listener!=null) {
                    // The listener gets 0 right after entering edit mode and 1 right after leaving
                    // it.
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
            fr = new VideoFragment();
            fr.setArguments(bundle);
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }
        setTabPager(indicatorView,
                viewpager,
                tabs, fragments);
        // With three pages the limit is 2, so all pages stay alive and their adapters remain
        // readable from the fragments list.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        // The pager starts on the last tab, index 2.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Changing tabs during edit mode resets every page to type 0 and closes the bar,
                // so selection never spans tabs.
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
     * Callers use the result directly, so the visible page must already have created its adapter.
     * Every call replaces the selection callback; when the count changes, it copies the selected
     * ids into delId and writes the count into the delete label, e.g. "( 2 )" for two items.
     */
    private BaseQuickItemAdapter mAdapter() {
        final BaseQuickItemAdapter adapter = ((VideoFragment) fragments.get(viewpager.getCurrentItem())).mAdapter;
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
            BaseQuickItemAdapter adapter = ((VideoFragment) fragments.get(i)).mAdapter;
            if (adapter != null) {
                adapter.setType(0);
                // The reset and the listener report happen only while the bar still has a positive
                // height.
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
     * xUtils binds clicks on checkTv and deleteTv to this method.
     */
    @Event(value = {R.id.checkTv, R.id.deleteTv})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.checkTv:
                // The toggle selects or clears every item in the visible page's adapter and flips
                // the label to the opposite action.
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
                // With a non-empty selection, the request is sent with the delId stored by the
                // last selection callback, and the simulated toolbar tap leaves edit mode because
                // isDel is true.
                if (mAdapter().getSelectedItem().size() > 0) {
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
        // The delete action and the ids are joined into one request string with "&id=".
        retrofitHelper.getRequest("ulist_video_list_dell&id=" + delId, new HttpCallback() {

            @Override
            public void bindPhone(final String result) {

            }

            @Override
            public void login(final String result) {

            }

            @Override
            public void onSuccess(final String result) {
                ((VideoFragment) fragments.get(viewpager.getCurrentItem())).refreshLayout.autoRefresh();
                ToastUtils.showToast(GsonUtils.get(result, "title").toString());
            }

            @Override
            public void onError(final Throwable e) {
                // The error message is treated as a JSON body, and its "title" is shown.
                ToastUtils.showToast(GsonUtils.get(e.getMessage(), "title").toString());
            }
        });
    }
}
