/*
 * Shows video categories as tabs over a ViewPager, with one VideoFragment per entry of the cached
 * category bean's list_video. Each child fragment requests the "video_info_list" action with its
 * own catId. The search bar opens SearchActivity with the video type, and the add icon opens
 * AddVideoActivity once a token is present.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.activity.AddVideoActivity;
import cn.prironor.app.activity.SearchActivity;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.CategoryBean;
import cn.prironor.app.utils.SpCategorInfo;
import cn.prironor.app.utils.SpUserInfo;

import com.gyf.immersionbar.ImmersionBar;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AllVideoFragment extends BaseFragment {
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    @ViewInject(R.id.moreImg)
    ImageView moreImg;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> strings = new ArrayList<>();

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .keyboardEnable(true).init();

        ImmersionBar.with(_mActivity)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_ff4d44).init();
    }

    @Override
    protected void initView() {
        super.initView();
        // The more icon of the shared home layout is reused here as the add-video button.
        moreImg.setImageResource(R.mipmap.ic_video_add);
    }

    @Override
    protected void initData() {
        super.initData();
        // Builds the tabs from the category bean the home tab caches. Nothing here fetches it, so
        // without a cached bean (the home request failed or is unanswered) the tabs stay empty.
        CategoryBean categoryBean = (CategoryBean) SpCategorInfo.getBeanSp("category");
        // With no cached bean the method stops before showContent, leaving both the pager and the
        // screen state untouched.
        if (categoryBean == null) return;
        // In-place reverse plus selecting the last page means the list's first category is
        // selected: for [A, B] the tabs read B, A and A is shown.
        Collections.reverse(categoryBean.list_video);
        for (CategoryBean catItem : categoryBean.list_video) {
            VideoFragment videoFragment = new VideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("catId", catItem.id);
            bundle.putString("action", "video_info_list");
            videoFragment.setArguments(bundle);
            fragments.add(videoFragment);
            strings.add(catItem.title);
        }
        setTabPager(indicatorView, viewpager, strings, fragments);
        viewpager.setCurrentItem(fragments.size() - 1, true);
        // size - 1 keeps all tab pages in memory, whichever tab is selected.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        showContent();
    }

    @Event({R.id.searchLyt, R.id.moreImg})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.searchLyt:
                Intent intent = new Intent(_mActivity, SearchActivity.class);
                intent.putExtra("type", "video");
                startActivityZ(intent);
                break;
            case R.id.moreImg:
                // With no stored token the user goes to login instead of the upload screen.
                if (SpUserInfo.getToken().isEmpty()) {
                    startLogin();
                    return;
                }
                startActivity(new Intent(_mActivity, AddVideoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_all_home;
    }
}
