/*
 * Shows the home screen's category tabs: a tab indicator over a ViewPager, with one child fragment
 * per category. The tabs come from the category bean cached under "category" when one exists.
 * Otherwise they come from the first "category_list_all" answer, which is also written to that
 * cache for the video tab screens to read. setTab turns a bean into child fragments and titles,
 * appends them to the fragments and strings fields, and binds them through setTabPager. The search
 * bar opens SearchActivity.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.prironor.app.R;
import cn.prironor.app.activity.SearchActivity;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.CategoryBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.HomeCategoryDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.SpCategorInfo;

import com.gyf.immersionbar.ImmersionBar;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AllHomeFragment extends BaseFragment {
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    @ViewInject(R.id.moreImg)
    ImageView moreImg;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> strings = new ArrayList<>();
    /**
     * Bean the tabs were built from. It stays null until the first build, and categoryInfo checks
     * it so that it does not build the tabs a second time.
     */
    private CategoryBean categoryBean;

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
        moreImg.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // A cached bean gives tabs at once; the request below still runs so the cache gets the
        // latest categories.
        categoryBean = (CategoryBean) SpCategorInfo.getBeanSp("category");
        if (categoryBean!=null) {
            setTab(categoryBean);
        }
        categoryInfo();
    }

    @Event({R.id.searchLyt, R.id.moreImg})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.searchLyt:
                startActivityZ(new Intent(_mActivity, SearchActivity.class));
                break;
            case R.id.moreImg:
                new HomeCategoryDialog(_mActivity).show();
                break;
            default:
                break;
        }
    }

    private void categoryInfo() {
    retrofitHelper.getRequest("category_list_all",new HttpCallback() {
        @Override
        public void onSuccess(String json) {
            CategoryBean categoryBean=GsonUtils.parseJsonWithGson(json,CategoryBean.class);
            SpCategorInfo.saveBeanSp(categoryBean,"category");
            // Tabs are built once: from the cached bean in initData or from the first answer here.
            // Later answers are only stored, and shown at the next initData.
            if (AllHomeFragment.this.categoryBean==null){
                setTab(categoryBean);
                AllHomeFragment.this.categoryBean=categoryBean;
            }
            showContent();
        }

        @Override
        public void login(String msg) {
            // A login answer sends the user to log in and leaves the loading state on screen.
            startLogin();
            showLoading();
        }
        @Override
        public void bindPhone(String msg) {}
        @Override
        public void onError(Throwable throwable) {
            showNetLyt();
        }
    });
    }

    private void setTab(CategoryBean categoryBean){
        // Phone type picks list_article, otherwise list_home. The list is reversed in place, so
        // the bean itself keeps the new order.
        Collections.reverse(Constants.isPhoneType?categoryBean.list_article: categoryBean.list_home);
        for (CategoryBean catItem : Constants.isPhoneType?categoryBean.list_article: categoryBean.list_home) {
            // The category with id "10003" gets a VipProductFragment with "noTab" set to true;
            // every other category gets a HomeFragment with its id as "catId".
            if (catItem.id.equals("10003")) {
                Bundle bundle = new Bundle();
                VipProductFragment vipPageFragment = new VipProductFragment();
                bundle.putBoolean("noTab", true);
                vipPageFragment.setArguments(bundle);
                fragments.add(vipPageFragment);
            }else {
                HomeFragment homeFragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("catId", catItem.id);
                homeFragment.setArguments(bundle);
                fragments.add(homeFragment);
            }
            strings.add(catItem.title);
        }
        setTabPager(indicatorView, viewpager, strings, fragments);
        // After the reverse, the last page is the first category of the received list: for [A, B,
        // C] the tabs read C, B, A and page 2, which is A, is selected.
        viewpager.setCurrentItem(fragments.size() - 1,true);
        // A limit of size - 1 keeps every page alive from any position: with 3 tabs the limit is
        // 2, which reaches both other pages even from either end.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_all_home;
    }

    @Override
    public void onRequest() {
        super.onRequest();
        // Re-fetches the categories; the tabs already built stay as they are.
        categoryInfo();
    }
}
