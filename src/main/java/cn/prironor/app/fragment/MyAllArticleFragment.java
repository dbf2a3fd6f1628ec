/*
 * Hosts three NewsFragment pages in a tabbed ViewPager and runs one edit mode across them. Tapping
 * the toolbar's left text toggles isDel, switches the visible page's adapter between type 0 and
 * type 1, and animates the delLyt bar between 0 and 50 dp. Leaving a page while editing calls
 * noSelectItem, which resets the adapters of all created pages. mAdapter() looks up the visible
 * page's adapter on each call and rewires its selection callback so the delete label shows the
 * current count. The optional SelectListener gets 1 when edit mode ends and 0 when it starts.
 */
package cn.prironor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.interfaces.SelectListener;
import cn.prironor.app.utils.ToastUtils;
import cn.prironor.app.widget.UIToolBarLyt;

import com.github.florent37.viewanimator.ViewAnimator;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyAllArticleFragment extends BaseFragment {

    @ViewInject(R.id.uiTollBar)
    UIToolBarLyt uiTollBar;
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;

    @ViewInject(R.id.delLyt)
    LinearLayout delLyt;
    @ViewInject(R.id.checkTv)
    TextView checkTv;
    @ViewInject(R.id.deleteTv)
    TextView deleteTv;

    private NewsFragment fr;
    /**
     * Tab labels; TABNAME[i] pairs with ACTION[i], so both arrays must keep the same length and
     * order.
     */
    private String[] TABNAME = {"ئۆچۈرۈلگىنى", "تەستىقلىنىۋاتقىنى", "ئېلان قىلىنغىنى"};
    /**
     * Each value is handed to the matching page under the "action" argument key.
     */
    private String[] ACTION = {"videoList", "video", "news"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();

    /**
     * True while the delete bar is open and the visible adapter is in type 1.
     */
    private boolean isDel = false;
    private boolean isSelectAll = false;
    /**
     * Told after each edit-mode change; may be null, and every call site checks for that.
     */
    private SelectListener listener;

    @Override
    protected int initLayout() {
        return R.layout.fragment_my_all_article;
    }

    @Override
    protected void initView() {
        super.initView();
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDel) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    // Acts only on the visible page's adapter; other pages keep their type until
                    // noSelectItem runs.
                    mAdapter().setType(0);
                    // Collapses the bar from 50 dp to 0 over 200 ms; on a density-3 screen
                    // dip2px(50) gives 150 px.
                    ViewAnimator.animate(delLyt).height(DensityUtil.dip2px(50), 0).duration(200).start();
                    isDel = false;
                } else {
                    // Entering edit mode always clears select-all first, so checkTv's state and
                    // isSelectAll start out in agreement.
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    isSelectAll = false;
                    mAdapter().setType(1);
                    ViewAnimator.animate(delLyt).height(0, DensityUtil.dip2px(50)).duration(200).start();
                    uiTollBar.leftTollBar_Tv.setText("تامام");
                    isDel = true;
                }
                // Reports the new state: isDel false sends 1, isDel true sends 0.
                if (listener != null) listener.onSelect(!isDel ? 1 : 0);
            }
        });
        uiTollBar.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        pagerInfo();
    }

    private void pagerInfo() {
        for (int i = 0; i < TABNAME.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION[i]);
            fr = new NewsFragment();
            fr.setArguments(bundle);
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }
        setTabPager(indicatorView, viewpager, tabs, fragments);
        // A limit of size minus one (2 here) keeps every page attached, so noSelectItem can reach
        // all their adapters.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        // Opens on the last tab, index 2.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Edit mode was bound to the previous page's adapter, so switching pages ends it.
                if (isDel) noSelectItem();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private BaseQuickItemAdapter mAdapter() {
        // Reads the mAdapter field of the page at the current pager index; it is null until that
        // page has created it.
        BaseQuickItemAdapter adapter = ((NewsFragment) fragments.get(viewpager.getCurrentItem())).mAdapter;
        if (adapter != null) {
            // Reinstalled on every call so the count callback follows whichever page is visible.
            adapter.setSelect(new SelectListener() {
                public void onSelect(int count) {
                    deleteTv.setText("تاللىغاننى ئۆچۈرەي ( " + count + " )");
                }
            });
        }
        return adapter;
    }

    private void noSelectItem() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseQuickItemAdapter adapter = ((NewsFragment) fragments.get(i)).mAdapter;
            if (adapter != null) {
                adapter.setType(0);
                ViewGroup.LayoutParams layoutParams = delLyt.getLayoutParams();
                // The adapter type is reset for every non-null adapter, but the toolbar text,
                // flags and listener are reset only while the bar's layout height is above 0.
                if (layoutParams.height > 0) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    ViewAnimator.animate(delLyt).height(DensityUtil.dip2px(50), 0).duration(200).start();
                    isDel = false;
                    if (listener != null) listener.onSelect(!isDel ? 1 : 0);
                    checkTv.setSelected(false);
                    isSelectAll = false;
                }
            }
        }
    }

    /**
     * xUtils routes clicks on both ids to this method.
     */
    @Event({R.id.checkTv, R.id.deleteTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.checkTv:
                // Flips the visible adapter between all selected and none, keeping the button's
                // text and selected state in step.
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
                // Reads the visible page's selection; when it is non-empty, shows the count and
                // then simulates a toolbar tap, which leaves edit mode when isDel is set.
                if (mAdapter().getSelectedItem().size() > 0) {
                    ToastUtils.showToast(String.valueOf(mAdapter().getSelectedItem().size()));
                    uiTollBar.leftTollBar_Tv.callOnClick();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Replaces any earlier listener; pass null to stop notifications.
     */
    public void setListener(SelectListener selectListener) {
        listener = selectListener;
    }

}
