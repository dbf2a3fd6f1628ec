/*
 * Builds the VIP home screen from a single vip_home_info request. The screen holds the membership
 * dates, a description that can be half hidden behind a more button, a permissions table, and
 * three preview lists for articles, audio and videos. vipInfo fills every part in its success
 * callback. It keeps vip_list for the purchase dialog, and vipContent and tvIndex for the
 * description, which initImmersionBar applies again later. Scrolling fades in the toolbar and
 * switches the status bar and title colours, with isDarkStatus recording the current mode. A set
 * IS_PAY flag makes whichever of onResume and onSupportVisible runs first reload the data.
 */
package cn.prironor.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.activity.ArticleShowActivity;
import cn.prironor.app.activity.HorizontalVideoShowActivity;
import cn.prironor.app.activity.VideoShowActivity;
import cn.prironor.app.activity.VipArticleActivity;
import cn.prironor.app.activity.VipAudioActivity;
import cn.prironor.app.activity.VipProductActivity;
import cn.prironor.app.activity.VipVideoActivity;
import cn.prironor.app.adapter.CommentVideoAdapter;
import cn.prironor.app.adapter.HomeAdapter;
import cn.prironor.app.audio.player.MessageEvent;
import cn.prironor.app.bace.BaseFragment;
import cn.prironor.app.bean.HomeBean;
import cn.prironor.app.bean.ParamsBean;
import cn.prironor.app.config.Constants;
import cn.prironor.app.dialog.VipDialog;
import cn.prironor.app.network.HttpCallback;
import cn.prironor.app.utils.GsonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class VipFragment extends BaseFragment {

    @ViewInject(R.id.backIv)
    ImageView backIv;

    @ViewInject(R.id.vipTimeTv)
    TextView vipTimeTv;

    @ViewInject(R.id.justText)
    TextView justText;

    @ViewInject(R.id.vipRecyclerView)
    RecyclerView vipRecyclerView;

    @ViewInject(R.id.vipInfTv)
    TextView vipInfTv;

    @ViewInject(R.id.scrollView)
    NestedScrollView scrollView;

    @ViewInject(R.id.vipTolBarView)
    View vipTolBarView;

    @ViewInject(R.id.titleTv)
    TextView titleTv;

    @ViewInject(R.id.moreBg)
    LinearLayout moreBg;

    @ViewInject(R.id.newsRecyclerView)
    RecyclerView newsRecyclerView;
    /**
     * Article previews; a tap opens ArticleShowActivity only for the three news item types.
     */
    private HomeAdapter mAdapter;

    @ViewInject(R.id.audioRecyclerView)
    RecyclerView audioRecyclerView;
    /**
     * Audio previews laid out horizontally in reverse. A tap posts an "audio" MessageEvent
     * carrying the item id on the default EventBus instead of opening a screen.
     */
    private HomeAdapter audioAdapter;

    @ViewInject(R.id.videoRecyclerView)
    RecyclerView videoRecyclerView;
    /**
     * Video previews; a tap chooses between two player activities by the item's vertical field.
     */
    private CommentVideoAdapter videoAdapter;

    /**
     * Purchase options from the last successful vipInfo. Until one arrives this is null and the
     * buy button does nothing.
     */
    private List<ParamsBean> vip_list;

    /**
     * True while the page is scrolled at least 40dp down and dark status-bar text is in use;
     * initImmersionBar reads it to apply the same mode again.
     */
    private boolean isDarkStatus = false;
    private String vipContent = "";
    /**
     * Length of the description prefix on screen, or 0 when the full text is shown; vipContentInfo
     * sets it.
     */
    private int tvIndex = 0;

    /**
     * When true before initView runs, the back arrow is shown, and tapping it finishes the host
     * activity.
     */
    public boolean isBack = false;

    @Override
    protected int initLayout() {
        return R.layout.fragment_vip;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whichever of onResume and onSupportVisible runs first clears IS_PAY, so one set flag
        // causes one reload.
        if (Constants.IS_PAY) {
            vipInfo();
            Constants.IS_PAY = false;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (Constants.IS_PAY) {
            vipInfo();
            Constants.IS_PAY = false;
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();

        // Applies again the state vipContentInfo left: the more button and the shortened or full
        // description.
        if (tvIndex > 1) {
            moreBg.setVisibility(View.VISIBLE);
        }
        // Short content is not truncated, so it is shown in full
        String text = tvIndex < 1 ? vipContent : vipContent.substring(0, tvIndex);
        justText.setText("\u061c" + text + "\u061c");

        // Both branches first set up the bar with keyboard handling, then set the status-bar font
        // to match isDarkStatus, so the colours agree with what initStatusBar last applied.
        if (isDarkStatus) {
            ImmersionBar.with(this).keyboardEnable(true).init();
            ImmersionBar.with(_mActivity).statusBarDarkFont(true, 0.2f).init();
        } else {
            ImmersionBar.with(this).keyboardEnable(true).init();
            ImmersionBar.with(_mActivity).statusBarDarkFont(false, 0.2f).init();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        initStatusBar();

        if (isBack) {
            backIv.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager newsLinearLayoutManager = new LinearLayoutManager(_mActivity);

        newsRecyclerView.setLayoutManager(newsLinearLayoutManager);
        mAdapter = new HomeAdapter(new ArrayList<>());

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean itemData = mAdapter.getData().get(position);
                int viewType = itemData.getItemType();
                if (viewType == HomeBean._NEWS || viewType == HomeBean._NEWS_IMG || viewType == HomeBean._NEWS_BG) {
                    Intent intent = new Intent(_mActivity, ArticleShowActivity.class);
                    intent.putExtra("id", itemData.info_id);
                    startActivityZ(intent);
                }
            }
        });

        newsRecyclerView.setAdapter(mAdapter);

        // With reverseLayout set, the first audio item sits at the right end and the list scrolls
        // toward the left.
        LinearLayoutManager audioLinearLayoutManager = new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, true);
        audioRecyclerView.setLayoutManager(audioLinearLayoutManager);
        audioAdapter = new HomeAdapter(new ArrayList<>());

        audioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean itemData = audioAdapter.getData().get(position);
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setMessage("audio");
                messageEvent.id = itemData.info_id;
                EventBus.getDefault().post(messageEvent);
            }
        });
        audioRecyclerView.setAdapter(audioAdapter);

        LinearLayoutManager videoLinearLayoutManager = new LinearLayoutManager(_mActivity);
        videoRecyclerView.setLayoutManager(videoLinearLayoutManager);
        videoAdapter = new CommentVideoAdapter(new ArrayList<>());
        videoRecyclerView.setAdapter(videoAdapter);

        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeBean itemData = (HomeBean) videoAdapter.getData().get(position);
                String info_id = itemData.info_id;

                // A vertical value of "0" opens VideoShowActivity with the first thumbnail, or an
                // empty string if there is none; any other value opens HorizontalVideoShowActivity
                // with only the id.
                if (itemData.vertical.equals("0")) {
                    Intent intent = new Intent(_mActivity, VideoShowActivity.class);
                    String img = "";
                    if (itemData.thumb.size() > 0) {
                        img = itemData.thumb.get(0);
                    }
                    intent.putExtra("img", img);
                    intent.putExtra("id", info_id);
                    startActivityZ(intent);
                } else {
                    Intent intent = new Intent(_mActivity, HorizontalVideoShowActivity.class);
                    intent.putExtra("id", info_id);
                    startActivityZ(intent);
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        vipInfo();
    }

    /**
     * Reloads through the same vipInfo path that initData uses.
     */
    @Override
    public void onRequest() {
        super.onRequest();
        vipInfo();
    }

    /**
     * Only a successful reply fills the screen and calls showContent. Errors and login or
     * phone-binding replies leave every view as it was.
     */
    private void vipInfo() {
        retrofitHelper.getRequest("vip_home_info", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject vip_info = (JSONObject) GsonUtils.get(data, "vip_info");

                // The dates appear only when is_enabled is present and equals "1"; in any other
                // case vipInfTv and vipTimeTv keep their current state.
                if (!vip_info.isNull("is_enabled")) {
                    if (vip_info.optString("is_enabled").equals("1")) {
                        vipInfTv.setVisibility(View.VISIBLE);
                        vipTimeTv.setText(vip_info.optString("vip_start_time") + " ~ " + vip_info.optString("vip_end_time"));
                    }
                }

                // vipContent has to be stored before vipContentInfo runs, because that method
                // reads its length.
                vipContent = (String) GsonUtils.get(data, "vip_content");

                vipContentInfo();

                // Kept in a field so the buy button can open VipDialog with these options later.
                vip_list = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "vip_list").toString(), ParamsBean.class);
                List<ParamsBean> permissions = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "permissions").toString(), ParamsBean.class);
                vipUiInfo(permissions);

                List<HomeBean> article = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "article").toString(), HomeBean.class);
                mAdapter.setNewData(article);

                List<HomeBean> audio = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "audio").toString(), HomeBean.class);
                audioAdapter.setNewData(audio);

                List<HomeBean> video = GsonUtils.parseJsonArrayWithGson(GsonUtils.get(data, "video").toString(), HomeBean.class);
                videoAdapter.setNewData(video);

                showContent();
            }

            @Override
            public void bindPhone(String data) {
            }

            @Override
            public void login(String data) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void vipContentInfo() {
        // Text of 430 or more characters is cut to half its length. For example, 900 characters
        // shows the first 450 with the more button, while 429 characters shows everything with the
        // button hidden.
        int length = vipContent.length();
        String text;
        if (length >= 430) {
            tvIndex = length / 2;
        } else {
            tvIndex = 0;
        }
        if (tvIndex < 1) {
            moreBg.setVisibility(View.GONE);
            text = vipContent;
        } else {
            moreBg.setVisibility(View.VISIBLE);
            text = vipContent.substring(0, tvIndex);
        }
        // The text is wrapped in U+061C marks on both sides, as everywhere else justText is set.
        justText.setText("\u061c" + text + "\u061c");
    }

    private void vipUiInfo(List<ParamsBean> vipInfo) {
        // A new layout manager and adapter are created on every successful load, so the table
        // shows only the latest permissions list.
        vipRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));

        BaseQuickAdapter baseQuickAdapter = new BaseQuickAdapter(R.layout.vip_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                ParamsBean paramsBean = (ParamsBean) item;
                helper.setText(R.id.titleTv, paramsBean.title);

                // A key or value of "100" puts the check icon in that column of the row.
                if (paramsBean.key.equals("100")) {
                    helper.setImageResource(R.id.keyImg, R.mipmap.ic_vip_ok);
                }

                if (paramsBean.value.equals("100")) {
                    helper.setImageResource(R.id.valImg, R.mipmap.ic_vip_ok);
                }
            }
        };
        baseQuickAdapter.setNewData(vipInfo);
        vipRecyclerView.setAdapter(baseQuickAdapter);
    }

    @Event({R.id.backIv, R.id.moreTv, R.id.vipBuyTv, R.id.articleMore, R.id.writtenLyt,
            R.id.audioMore, R.id.audioLyt, R.id.videoMore, R.id.videoLyt, R.id.productLyt})
    private void onclick(View view) {
        // One handler serves all ten click targets; paired ids such as articleMore and writtenLyt
        // open the same screen.
        switch (view.getId()) {
            case R.id.backIv:
                _mActivity.finish();
                break;
            case R.id.moreTv:
                // Shows the full description and hides the button. tvIndex is left unchanged, so a
                // later initImmersionBar goes back to the shortened text.
                moreBg.setVisibility(View.GONE);
                justText.setText("\u061c" + vipContent + "\u061c");
                break;
            case R.id.vipBuyTv:
                if (vip_list != null) {

                    VipDialog vipDialog = new VipDialog(_mActivity, vip_list);
                    vipDialog.show();

                }

                break;
            case R.id.articleMore:
            case R.id.writtenLyt:
                startActivityZ(new Intent(_mActivity, VipArticleActivity.class));
                break;
            case R.id.audioMore:
            case R.id.audioLyt:
                startActivityZ(new Intent(_mActivity, VipAudioActivity.class));
                break;
            case R.id.videoMore:
            case R.id.videoLyt:
                startActivityZ(new Intent(_mActivity, VipVideoActivity.class));
                break;
            case R.id.productLyt:
                startActivityZ(new Intent(_mActivity, VipProductActivity.class));
                break;
        }
    }

    private void initStatusBar() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int olX, int olY) {
                // Toolbar alpha grows linearly over the first 70dp of scroll: 35dp gives 0.5, and
                // past 70dp it stays at 1.
                float toolbarAlpha = Float.parseFloat(String.valueOf(scrollY)) / Float.parseFloat(String.valueOf(DensityUtil.dip2px(70)));
                if (toolbarAlpha <= 1) {
                    vipTolBarView.setAlpha(toolbarAlpha);
                } else {
                    vipTolBarView.setAlpha(1);
                }
                // From 40dp down, the status-bar text, title and back arrow turn dark. The
                // isDarkStatus checks make ImmersionBar set up again only when the 40dp line is
                // crossed in either direction.
                if (scrollY >= DensityUtil.dip2px(40)) {
                    if (!isDarkStatus) {
                        ImmersionBar.with(_mActivity).statusBarDarkFont(true, 0.2f).init();
                        titleTv.setTextColor(Color.BLACK);
                        backIv.setColorFilter(Color.BLACK);
                        isDarkStatus = true;
                    }
                } else {
                    if (isDarkStatus) {
                        ImmersionBar.with(_mActivity).statusBarDarkFont(false, 0.2f).init();
                        titleTv.setTextColor(Color.WHITE);
                        backIv.setColorFilter(Color.WHITE);
                        isDarkStatus = false;
                    }
                }
            }
        });
    }

}
