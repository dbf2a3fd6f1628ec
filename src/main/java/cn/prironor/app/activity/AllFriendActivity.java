/*
 * Shows another user's profile, identified by the "id" intent extra, with four tabbed lists and a
 * follow button. initView builds one fragment per tab, gives each an "action" request string that
 * ends with that user id, and links the tabs to the pager. initData then fetches the profile
 * through personalInfo, which fills the header and stores the account. followAddInfo uses that
 * stored account to choose between following and unfollowing, then flips the stored status and
 * redraws the button through followInfo, so the button has no effect until the profile has loaded.
 */
package cn.prironor.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.bace.BaseActivity;
import cn.prironor.app.bean.AccountBean;
import cn.prironor.app.fragment.CommentFragment;
import cn.prironor.app.fragment.HorizontalVideoFragment;
import cn.prironor.app.fragment.UserNewsFragment;
import cn.prironor.app.fragment.VideoFragment;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.GsonUtils;
import cn.prironor.app.utils.ToastUtils;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class AllFriendActivity extends BaseActivity {
    @ViewInject(R.id.addFriendLyt)
    LinearLayout addFriendLyt;
    @ViewInject(R.id.indicatorView)
    ScrollIndicatorView indicatorView;
    @ViewInject(R.id.viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.avatarIv)
    QMUIRadiusImageView avatarIv;
    @ViewInject(R.id.followTv)
    TextView followTv;
    @ViewInject(R.id.fanCount)
    TextView fanCount;
    @ViewInject(R.id.postCount)
    TextView postCount;
    @ViewInject(R.id.signTv)
    TextView signTv;
    @ViewInject(R.id.friendTv)
    TextView friendTv;
    @ViewInject(R.id.friendIv)
    ImageView friendIv;

    /**
     * fragments and TabName are filled in the same loop, so index i in each list matches tab i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> TabName = new ArrayList<>();
    /**
     * Tab labels; position i pairs with ATCION[i] and with the fragment class the loop picks for
     * i.
     */
    private String[] TABNAME = {"ئىنكاس", "قىسقا فىلىم", "كىچىك فىلىم", "يازما"};
    /**
     * Request prefixes that end in "uid="; initView appends the user id to each entry in place, so
     * afterwards the array holds the finished request strings.
     */
    private String[] ATCION = {"personal_comment_list&uid=", "personal_vedio_list&uid=", "personal_video_list&uid=", "personal_article_list&uid="};

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        super.initView();
        setBack();
        // Each index builds a different fragment class (0 CommentFragment, 1
        // HorizontalVideoFragment, 2 VideoFragment, 3 UserNewsFragment), and each gets its full
        // request string under "action".
        for (int i = 0; i < TABNAME.length; i++) {
            TabName.add(TABNAME[i]);
            if (i == 0) {
                Bundle bundle = new Bundle();
                ATCION[i] += getIntent().getStringExtra("id");
                bundle.putString("action", ATCION[i]);
                CommentFragment fragment = new CommentFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (i == 1) {
                Bundle bundle = new Bundle();
                ATCION[i] += getIntent().getStringExtra("id");
                bundle.putString("action", ATCION[i]);
                HorizontalVideoFragment fragment = new HorizontalVideoFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (i == 2) {
                Bundle bundle = new Bundle();
                ATCION[i] += getIntent().getStringExtra("id");
                bundle.putString("action", ATCION[i]);
                VideoFragment fragment = new VideoFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (i == 3) {
                Bundle bundle = new Bundle();
                ATCION[i] += getIntent().getStringExtra("id");
                bundle.putString("action", ATCION[i]);
                UserNewsFragment fragment = new UserNewsFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        setTabPager(indicatorView, viewPager, TabName, fragments);
        // With four fragments the limit is 3, so every page stays alive once it is created; the
        // pager then opens on the last tab, index 3.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setCurrentItem(fragments.size() - 1);
        addFriendLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAddInfo();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        showContent();
        personalInfo();
    }

    /**
     * Set only by a successful personalInfo; it stays null if that request fails, because the
     * failure callbacks do nothing.
     */
    private AccountBean account;

    private void personalInfo() {
        retrofitHelper.getRequest("personal_get_info&uid=" + getIntent().getStringExtra("id"), new HttpCallback() {
            @Override
            public void onSuccess(String o) {
                // The "account" object in the response supplies the avatar, title, counts,
                // signature and follow status.
                account = GsonUtils.parseJsonWithGson(GsonUtils.get(o, "account").toString(), AccountBean.class);
                GlideUtils.load(avatarIv, account.thumb);
                uiTollBar.title.setText(account.nickname);
                followTv.setText(account.follow_count);
                fanCount.setText(account.fan_count);
                postCount.setText(account.post_count);
                // An empty signature is replaced by a fixed placeholder text.
                signTv.setText(account.sign_text.isEmpty() ? "ھېچنىمە يازماپتۇ" : account.sign_text);
                // Draws the follow button from the status the server reports.
                followInfo(account.follow_status);
            }

            @Override
            public void bindPhone(String o) {
            }

            @Override
            public void login(String o) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    private void followAddInfo() {
        // Nothing to toggle until the profile has arrived.
        if (account == null) return;
        // Status "0" means not followed, so the request is follow_add; any other value sends
        // follow_dell. Example: "0" sends follow_add, and on success the status becomes "1" and
        // the button switches to its activated style.
        String action = account.follow_status.equals("0") ? "follow_add" : "follow_dell";
        retrofitHelper.getRequest(action + "&user_id=" + account.user_id, new HttpCallback() {
            @Override
            public void onSuccess(String o) {
                // action is the value captured when the request was built, so this branch always
                // matches the request that was sent.
                if (action.equals("follow_add")) {
                    account.follow_status = "1";
                    followInfo(account.follow_status);
                } else {
                    account.follow_status = "0";
                    followInfo(account.follow_status);
                }
                // The server's "title" message is shown after the local status and button are
                // updated.
                ToastUtils.showToast(GsonUtils.get(o, "title").toString());
            }

            @Override
            public void onError(Throwable throwable) {
                // The error message is treated as a JSON body and its "title" is shown; a plain
                // message gives an empty toast.
                ToastUtils.showToast((String) GsonUtils.get(throwable.getMessage(), "title"));
            }

            @Override
            public void bindPhone(String o) {
            }

            @Override
            public void login(String o) {
            }
        });
    }

    /**
     * "0" gives the inactive button with white text and the icon shown; any other value gives the
     * activated button with dark text and the icon hidden.
     */
    private void followInfo(String status) {
        if (status.equals("0")) {
            addFriendLyt.setActivated(false);
            friendTv.setText("ئەگىشەي");
            friendTv.setTextColor(getResources().getColor(R.color.white));
            friendIv.setVisibility(View.VISIBLE);
        } else {
            addFriendLyt.setActivated(true);
            friendTv.setText("ئەگشتىڭىز");
            friendTv.setTextColor(getResources().getColor(R.color.color_333));
            friendIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int initLayout() {
        return R.layout.fragment_all_friend;
    }

}
