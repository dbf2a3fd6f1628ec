/*
 * Shows five tabs of viewing history, each a list fragment built from a matching tab title and
 * "action" argument, and lets the user wipe the history of the tab on screen. The toolbar's left
 * text opens a confirmation dialog, and while that dialog is open the current fragment's adapter
 * is in select mode and isDel is set. Confirming sends the clear action that matches the current
 * fragment's class. A successful reply makes that fragment auto-refresh and shows the server's
 * "title".
 */
package cn.prironor.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bace.BaseQuickItemAdapter;
import cn.prironor.app.dialog.WarningDialog;
import cn.prironor.app.fragment.AudioFragment;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.fragment.NewsFragment;
import cn.prironor.app.fragment.ProductFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class MySeeActivity extends BaseActivity {

    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    /**
     * TABNAME[i] and ACTION[i] belong together: the first is the tab label, and the second picks
     * the fragment class in pagerInfo and is passed to it as the "action" argument, so both arrays
     * need the same length and order.
     */
    private String[] TABNAME = new String[]{"مەھسۇلاتلار", "ئاۋازلىق ئەسەر", "كىچىك فىلىم", "قىسقا فىلىم", "يازما"};
    private String[] ACTION = new String[]{"history_mall_list", "history_audio_list", "history_vedio_list", "history_video_list", "history_arcile_list"};
    /**
     * Reused for each page while pagerInfo builds them; an ACTION value that matched no case would
     * add the previous fragment again.
     */
    private Fragment fr;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabs = new ArrayList<>();
    /**
     * Set when the clear dialog opens and cleared by noSelectItem; it only decides whether a page
     * change has to reset an adapter.
     */
    private boolean isDel = false;

    @Override
    public int initLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack();
        uiTollBar.title.setText("كۆرگەنلىرىم");

        uiTollBar.leftTollBar_Tv.setText("تازىلاش");
        uiTollBar.leftTollBar_Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select mode is switched on before the dialog shows and off again by its dismiss
                // listener.
                isDel = true;
                mAdapter().isSelect(true);
                WarningDialog warningDialog = new WarningDialog(MySeeActivity.this);
                warningDialog.content.setText("راستىنلا ئۆچۈرەمسىز؟");
                warningDialog.okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clear action follows the class of the page showing when OK is
                        // pressed; each class pairs its list action with a clear action, e.g.
                        // NewsFragment lists with history_arcile_list and clears with
                        // history_arcile_clear.
                        Fragment fragment = fragments.get(viewpager.getCurrentItem());
                        if (fragment instanceof NewsFragment) {
                            clearInfo("history_arcile_clear");
                        } else if (fragment instanceof VideoFragment) {
                            clearInfo("history_video_clear");
                        } else if (fragment instanceof HorizontalVideoFragment) {
                            clearInfo("history_vedio_clear");
                        } else if (fragment instanceof AudioFragment) {
                            clearInfo("history_audio_clear");
                        } else if (fragment instanceof ProductFragment) {
                            clearInfo("history_mall_clear");
                        }
                        // Dismissing also fires the dismiss listener below, which takes the
                        // adapter out of select mode.
                        warningDialog.dismiss();
                    }
                });
                warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAdapter().isSelect(false);
                    }
                });
                warningDialog.show();
            }
        });

        pagerInfo();
    }

    private void pagerInfo() {
        for (int i = 0; i < TABNAME.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("action", ACTION[i]);
            switch (ACTION[i]) {
                case "history_arcile_list":
                    fr = new NewsFragment();
                    fr.setArguments(bundle);
                    break;
                case "history_video_list":
                    fr = new VideoFragment();
                    fr.setArguments(bundle);
                    break;
                case "history_vedio_list":
                    fr = new HorizontalVideoFragment();
                    fr.setArguments(bundle);
                    break;
                case "history_audio_list":
                    fr = new AudioFragment();
                    fr.setArguments(bundle);
                    break;
                case "history_mall_list":
                    fr = new ProductFragment();
                    fr.setArguments(bundle);
                    break;
            }
            fragments.add(fr);
            tabs.add(TABNAME[i]);
        }

        setTabPager(indicatorView, viewpager, tabs, fragments);
        // With five pages the limit is 4, so every off-screen page stays alive instead of being
        // destroyed when swiped away.
        viewpager.setOffscreenPageLimit(fragments.size() - 1);
        // Opens on the last tab, index 4, which is the article list held by a NewsFragment.
        viewpager.setCurrentItem(fragments.size() - 1, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (isDel) {
                    noSelectItem();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns the public mAdapter field of the fragment at the current ViewPager index, or null
     * when that fragment is none of the five known classes.
     */
    private BaseQuickItemAdapter mAdapter() {
        Fragment fragment = fragments.get(viewpager.getCurrentItem());
        BaseQuickItemAdapter adapter = null;
        if (fragment instanceof NewsFragment) {
            adapter = ((NewsFragment) fragment).mAdapter;
        } else if (fragment instanceof VideoFragment) {
            adapter = ((VideoFragment) fragment).mAdapter;
        } else if (fragment instanceof HorizontalVideoFragment) {
            adapter = ((HorizontalVideoFragment) fragment).mAdapter;
        } else if (fragment instanceof AudioFragment) {
            adapter = ((AudioFragment) fragment).mAdapter;
        } else if (fragment instanceof ProductFragment) {
            adapter = ((ProductFragment) fragment).mAdapter;
        }
        return adapter;
    }

    /**
     * Walks the pages in order and sets type 0 on the first page that has a non-null adapter;
     * isDel is cleared right after, so later adapters are left untouched.
     */
    private void noSelectItem() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseQuickItemAdapter adapter = null;
            Fragment fragment = fragments.get(i);
            if (fragment instanceof NewsFragment) {
                adapter = ((NewsFragment) fragment).mAdapter;
            } else if (fragment instanceof VideoFragment) {
                adapter = ((VideoFragment) fragment).mAdapter;
            } else if (fragment instanceof HorizontalVideoFragment) {
                adapter = ((HorizontalVideoFragment) fragment).mAdapter;
            } else if (fragment instanceof AudioFragment) {
                adapter = ((AudioFragment) fragment).mAdapter;
            } else if (fragment instanceof ProductFragment) {
                adapter = ((ProductFragment) fragment).mAdapter;
            }
            if (adapter != null && isDel) {
                adapter.setType(0);
                isDel = false;
            }
        }
    }

    /**
     * Sends a GET for the given clear action; only a successful reply has an effect, and the
     * error, login and bindPhone callbacks do nothing.
     */
    private void clearInfo(String action) {
        retrofitHelper.getRequest(action, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(String o) {
                // The page is read again when the reply arrives, so the refresh goes to whichever
                // tab is showing then.
                Fragment fragment = fragments.get(viewpager.getCurrentItem());
                if (fragment instanceof NewsFragment) {
                    ((NewsFragment) fragment).refreshLayout.autoRefresh();
                } else if (fragment instanceof VideoFragment) {
                    ((VideoFragment) fragment).refreshLayout.autoRefresh();
                } else if (fragment instanceof HorizontalVideoFragment) {
                    ((HorizontalVideoFragment) fragment).refreshLayout.autoRefresh();
                } else if (fragment instanceof AudioFragment) {
                    ((AudioFragment) fragment).refreshLayout.autoRefresh();
                } else if (fragment instanceof ProductFragment) {
                    ((ProductFragment) fragment).refreshLayout.autoRefresh();
                }
                ToastUtils.showToast(GsonUtils.get(o, "title").toString());
            }

            @Override
            public void login(String s) {
            }

            @Override
            public void bindPhone(String s) {
            }
        });
    }
}
