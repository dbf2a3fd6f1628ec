/*
 * Runs the same tabbed edit-mode flow as the article list, but over three CommentFragment pages
 * loaded with comment-list actions, and it sends a delete request. When the selection changes on
 * the visible page, the adapter's selectedId() is stored in delId and the delete label is updated.
 * Tapping delete reads delId again, sends it in a GET request through retrofitHelper, and then
 * leaves edit mode. On success the current page's refreshLayout auto-refreshes and the response's
 * title is shown as a toast.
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

public class MyAllCommentFragment extends BaseFragment {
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

    private CommentFragment fr;
    private String[] TABNAME = {"ئۆچۈرۈلگىنى", "تەستىقلىنىۋاتقىنى", "ئېلان قىلىنغىنى"};
    /**
     * Handed to each CommentFragment as its "action" argument, matched by index with TABNAME.
     */
    private String[] ACTION = {"ulist_comment_waste_list", "ulist_comment_wait_list", "ulist_comment_normal_list"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();

    private boolean isDel = false;
    private boolean isSelectAll = false;
    private SelectListener listener;
    /**
     * Holds the selection ids in the form selectedId() returns them; they are appended directly to
     * the delete request's query string.
     */
    private String delId = "";

    @Override
    protected int initLayout() {
        // Uses the article screen's layout, so the ids this class injects must exist in that
        // layout.
        return R.layout.fragment_my_all_article;
    }

    @Override
    protected void initView() {
        super.initView();
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDel) {
                    uiTollBar.leftTollBar_Tv.setText("تەھرىرلەش");
                    // Only the visible page's adapter changes type; the others are reset later by
                    // noSelectItem.
                    mAdapter().setType(0);
                    ViewAnimator.animate(delLyt).height(DensityUtil.dip2px(50), 0).duration(200).start();
                    isDel = false;
                } else {
                    checkTv.setText("ھەممىنى تاللاي");
                    checkTv.setSelected(false);
                    isSelectAll = false;
                    mAdapter().setType(1);
                    ViewAnimator.animate(delLyt).height(0, DensityUtil.dip2px(50)).duration(200).start();
                    uiTollBar.leftTollBar_Tv.setText("تامام");
                    isDel = true;
                }
                // Sends 1 when edit mode has just ended and 0 when it has just started.
                if (listener != null) listener.onSelect(!isDel ? 1 : 0);
            }
        });
        uiTollBar.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _mActivity.finish();
            }
        });
        pagerInfo();
        // Called only after pagerInfo has created and attached the pages.
        showContent();
    }

    private void pagerInfo() {
        for (int i = 0; i < TABNAME.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION[i]);
            fr = new CommentFragment();
            fr.setArguments(bundle);
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }
        setTabPager(indicatorView, viewpager, tabs, fragments);
        // Keeps all three pages attached, so noSelectItem can reach their adapters.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        viewpager.setCurrentItem(fragments.size() - 1, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Switching pages while editing ends edit mode on every page.
                if (isDel) noSelectItem();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private BaseQuickItemAdapter mAdapter() {
        // Declared final because the anonymous callback below captures it.
        final BaseQuickItemAdapter adapter = ((CommentFragment) fragments.get(viewpager.getCurrentItem())).mAdapter;
        if (adapter != null) {
            adapter.setSelect(new SelectListener() {
                public void onSelect(int count) {
                    // Refreshed on every tapped selection change; select-all reports none.
                    MyAllCommentFragment.this.delId = adapter.selectedId();
                    // The count shown comes from the adapter's callback argument, not from delId.
                    deleteTv.setText("تاللىغاننى ئۆچۈرەي ( " + count + " )");
                }
            });
        }
        return adapter;
    }

    private void noSelectItem() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseQuickItemAdapter adapter = ((CommentFragment) fragments.get(i)).mAdapter;
            if (adapter != null) {
                adapter.setType(0);
                ViewGroup.LayoutParams layoutParams = delLyt.getLayoutParams();
                // The bar's layout height decides whether the toolbar, flags and listener are
                // reset; the adapter type is reset regardless.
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

    @Event({R.id.checkTv, R.id.deleteTv})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.checkTv:
                // Toggles select-all on the visible adapter only, keeping checkTv's text and
                // selected state in step.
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
                if (mAdapter().getSelectedItem().size() > 0) {
                    // Read at tap time instead of relying on the last callback value.
                    delId = mAdapter().selectedId();
                    // The request goes out before edit mode is left, and its callback refreshes
                    // whichever page is current when the response arrives.
                    dellInfo();
                    uiTollBar.leftTollBar_Tv.callOnClick();
                }
                break;
            default:
                break;
        }
    }

    private void dellInfo() {
        // Builds the path from the action name, "&id=" and delId; for example, a delId of 5 gives
        // "ulist_comment_list_dell&id=5".
        retrofitHelper.getRequest("ulist_comment_list_dell&id=" + delId, new HttpCallback() {
            public void onSuccess(String response) {
                ((CommentFragment) fragments.get(viewpager.getCurrentItem())).refreshLayout.autoRefresh();
                // Expects a JSON body with a title field and shows that field as a toast.
                ToastUtils.showToast(GsonUtils.get(response, "title").toString());
            }

            public void onError(Throwable e) {
                // Parses the exception message as JSON in the same way and shows its title.
                ToastUtils.showToast(GsonUtils.get(e.getMessage(), "title").toString());
            }

            // The bindPhone and login callbacks do nothing on this screen.
            public void bindPhone(String msg) {
            }

            public void login(String msg) {
            }
        });
    }


    /**
     * Replaces any earlier listener; null turns off the edit-mode notifications.
     */
    public void setListener(SelectListener selectListener) {
        listener = selectListener;
    }

}
