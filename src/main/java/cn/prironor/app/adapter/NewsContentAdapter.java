/*
 * Renders an article body as a list of NewsContentBean blocks and picks a layout by item view
 * type: 0 is text, 1 is an image, 2 is embedded HTML in a WebView, 3 is a video player. Text that
 * contains anchor tags is rebuilt as plain text with red clickable spans that open the link in a
 * viewer; other text goes into a right-aligned justified view. Image blocks gather their URLs into
 * picList in the order they are first bound, so a tap opens the preview at that image's index.
 * isGoods removes the padding and the four decorations from image blocks.
 */
package cn.prironor.app.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prironor.app.R;
import cn.prironor.app.application.App;
import cn.prironor.app.bean.NewsContentBean;
import cn.prironor.app.justifiedText.JustifiedTextView;
import cn.prironor.app.jzVideo.MyJZVideoPlayerNew;
import cn.prironor.app.network.JsonUtils;
import cn.prironor.app.utils.GlideUtils;
import cn.prironor.app.utils.LogUtils;
import cn.prironor.app.widget.preview.MultiImgShowActivity;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsContentAdapter extends BaseMultiItemQuickAdapter {

    public boolean isGoods=false;

    /**
     * Each view type maps to its layout here. If registering throws, the error is only logged.
     */
    public NewsContentAdapter(List data) {
        super(data);
        // 条目类型：0 文本，1 图片，2 iframe，3 视频
        try {
            addItemType(0, R.layout.nesw_text_item);
            addItemType(1, R.layout.news_img_item);
            addItemType(2, R.layout.news_iframe_item);
            addItemType(3, R.layout.news_palyer_item);
        } catch (Exception e) {
            LogUtils.d("yang_multi" + e.getMessage());
        }

    }

    /**
     * Grows as image rows are bound and is never cleared here. Its order is the order in which
     * images are first bound.
     */
    private ArrayList<String> picList = new ArrayList<String>();
    private int img_i;

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        final NewsContentBean item = (NewsContentBean) data;
        switch (helper.getItemViewType()) {
            case 0:
                final String txt = item.value;

                // Any "</a>" in the block switches to the clickable-link path; otherwise the
                // justified view is used and the link view is hidden.
                if (!txt.contains("</a>")) {
                    JustifiedTextView justText = helper.getView(R.id.justText);
                    justText.setVisibility(View.VISIBLE);
                    helper.getView(R.id.urlText).setVisibility(View.GONE);
                    // Wraps the text in U+061C, the Arabic letter mark, and aligns it right, so
                    // the paragraph lays out right-to-left.
                    justText.setText("\u061C" + item.value + "\u061C");
                    justText.setAlignment(Paint.Align.RIGHT);
                    justText.setLineSpacing(DensityUtil.dp2px(10));
                    justText.setTypeFace(App.getInstance().UIFont);
                    justText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    justText.setTextColor(justText.getContext().getResources().getColor(R.color.color_333));
                } else {
                    TextView urlText = helper.getView(R.id.urlText);
                    helper.getView(R.id.justText).setVisibility(View.GONE);
                    // Lazily captures each anchor's inner text. For `Go <a href="x.com">here</a>
                    // now` the plain text becomes "Go here now".
                    String regex = "<a[^>]*>(.*?)</a>";
                    SpannableStringBuilder text = new SpannableStringBuilder(txt.replaceAll(regex, "$1"));
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(txt);
                    String txt1 = txt;
                    while (matcher.find()) {
                        String strs = matcher.group();
                        String tag1 = matcher.group(1);
                        // Takes the href value up to a quote, a '>' or whitespace, with or without
                        // a leading quote. Both href="x.com" and href=x.com> give x.com.
                        Matcher matcher1 = Pattern.compile("href=\"?(.*?)(\"|>|\\s+)").matcher(matcher.group());
                        txt1 = txt1.replace(strs, tag1);
                        if (matcher1.find()) {
                            final String url = matcher1.group(1);
                            // Offset in the plain text: the link's own place, not an earlier
                            // occurrence of the same words.
                            int start = txt.substring(0, matcher.start()).replaceAll(regex, "$1").length();
                            // For the example above, the prefix before the match is "Go ", of
                            // length 3, so the span covers 3 to 7, which is "here".
                            int end = start + tag1.length();
                            text.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    Uri uri;
                                    if (url.contains("http")) {
                                        uri = Uri.parse(url);
                                    } else {
                                        uri = Uri.parse("http://" + url);
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    view.getContext().startActivity(intent);
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Colors the same range as the clickable span.
                            text.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4b3b")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Without LinkMovementMethod, ClickableSpan receives no taps.
                    urlText.setMovementMethod(LinkMovementMethod.getInstance());
                    urlText.setVisibility(View.VISIBLE);
                    urlText.setText(text);
                }

                break;
            case 1:

                String newsImg = item.value;

                RelativeLayout imgBox = helper.getView(R.id.imgBox);
                // Goods pages remove the box padding and hide the four decoration views. With
                // false nothing is changed here, so the layout's own values apply.
                if(isGoods){
                    imgBox.setPadding(0,0,0,0);
                    helper.setVisible(R.id.iv0,false);
                    helper.setVisible(R.id.iv1,false);
                    helper.setVisible(R.id.iv2,false);
                    helper.setVisible(R.id.iv3,false);
                }

                final ImageView img = helper.getView(R.id.textImg);
                // The bitmap is set in the callback, so the image view stays empty until the load
                // completes.
                GlideUtils.load(img.getContext(), newsImg, new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        img.setImageBitmap(resource);
                    }
                });

                // A repeated URL reuses its first index. The tag stores index+1 and the click
                // subtracts 1, so the first image A gets tag 1 and opens at position 0.
                if (!picList.contains(item.value)) picList.add(item.value);
                img.setTag(picList.indexOf(item.value) + 1);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(img.getContext(), MultiImgShowActivity.class);
                        ///////图片预览
                        intent.putStringArrayListExtra("photos", picList);
                        intent.putExtra("position", (int) img.getTag() - 1);
                        img.getContext().startActivity(intent);
                    }
                });
                break;
            case 2:
                WebView iframe = helper.getView(R.id.webView);
                // Loads an HTML template and puts the block's markup in place of its "#content#"
                // marker.
                String options = JsonUtils.getInstance().getXml(iframe.getContext(), "html/content_iframe.html");
                String newsIframe = item.value;
                // item.type must be non-null. Audio blocks turn their iframe tags into an audio
                // element with controls.
                if (item.type.equals("audio")) {
                    newsIframe = newsIframe.replace("<iframe", "<audio controls");
                    newsIframe = newsIframe.replace("</iframe>", "</audio>");
                }
                String html = options.replace("#content#", newsIframe);
                // A null base URL means relative links in the markup have no base to resolve
                // against.
                iframe.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                setWebSettings(iframe);
                break;
            case 3:
                MyJZVideoPlayerNew videoPlayer = helper.getView(R.id.video_player);
                // Only spaces are percent-encoded before the URL goes to the player.
                videoPlayer.setUp(item.value.replaceAll(" ", "%20"), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                helper.addOnClickListener(R.id.videoImageBox);
                // reSetRetryLayout runs after setUp, so it is applied to the freshly set-up
                // player.
                videoPlayer.reSetRetryLayout();
                DisplayMetrics dm = videoPlayer.getContext().getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                // A 16:9 box across the screen width: 1080 px gives 1080*9/16 = 607 with integer
                // division.
                int height = width * 9 / 16;
                View videoBox = helper.getView(R.id.videoBox);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                videoBox.setLayoutParams(layoutParams);

                break;
        }


    }


    /**
     * Configures the iframe WebView: JavaScript and DOM storage on, no zoom buttons but zoom
     * allowed, file access off, images from the network not blocked, and an app cache.
     */
    private void setWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);//不显示缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        /*webview自适应屏幕*/
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        settings.setSavePassword(true);                 //保存密码
        settings.setJavaScriptEnabled(true);            //use javascript
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);       //新建窗口
        settings.setPluginState(WebSettings.PluginState.ON);

        // Sets the app cache limit to 20 MiB, which is 20,971,520 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 20);
        settings.setAllowFileAccess(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkImage(false);
        settings.setAppCacheEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        try {
            // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip it.
            // ALWAYS_ALLOW lets http resources load inside an https page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以上允许混合模式
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
