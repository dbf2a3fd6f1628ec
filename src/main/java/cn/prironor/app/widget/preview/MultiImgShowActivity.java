/*
 * Shows a full-screen, black-backed pager of image URLs. The image list and the starting index are
 * read from the launching intent, and the UI is built in code without a layout file. Each page is
 * an ImageView created on demand and filled by Glide, and a tap on it finishes the activity. A
 * bottom-centred label tracks the current page, updated by the page-change listener and set once
 * for the opening page.
 */
package cn.prironor.app.widget.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prironor.app.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Full-screen pictures from the "photos" extra, swiped in a pager, opening at "position" and
 * showing "n/N". A tap on a picture closes it.
 */
public class MultiImgShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        // When the extra is absent, the pager opens at the first picture.
        int position = getIntent().getIntExtra("position", 0);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager);
        final TextView indexTv = new TextView(this);
        indexTv.setTextColor(Color.WHITE);
        // Adds 24 dp of bottom padding, converted to pixels, so the label sits above the screen
        // edge.
        indexTv.setPadding(0, 0, 0, (int) (24 * getResources().getDisplayMetrics().density));
        root.addView(indexTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so the view is matched by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                GlideUtils.load(imageView, photos.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label is one-based. For example, position 2 of 5 pictures shows 3/5.
                indexTv.setText((position + 1) + "/" + photos.size());
            }
        });
        pager.setCurrentItem(position);
        // The label is set directly for the opening page rather than relying on the listener to
        // report it.
        indexTv.setText((position + 1) + "/" + photos.size());
    }
}
