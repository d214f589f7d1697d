/*
 * Shows a three-page image guide in a ViewPager that moves forward on its own and then hands off
 * to ActivityMain. One Handler runnable acts as the timer: it lowers countdown once per second,
 * turns to the next page when the count runs out, and calls enterMain from the last page. onCreate
 * and onResume start the timer, onPause cancels it, and every page change restarts it. Tapping the
 * last page also calls enterMain, which leaves through leaveGuide and then finishes this activity.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager; //viewpager源

    private List<View> pageViews; //viewpager内容

    private GuidePagerAdapter adapter;

    private Handler handler = new Handler();
    //自动播放计时
    private int countdown = 3;
    //自动播放事务
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Timing trace: countdown starts at 3 and the first run comes one second after start,
            // so the runs at 1 s and 2 s leave 2 and 1 and repost. The run at 3 s reaches 0 and
            // advances. After a page change has set countdown to 0, the next run drops it to -1,
            // so each later page moves on after about one second.
            countdown--;
            // Cleared first so that only one copy of this runnable stays queued when it reposts
            // itself.
            handler.removeCallbacks(autoPlayRunnable);
            if (countdown > 0) {
                handler.postDelayed(autoPlayRunnable, 1000);
            } else {
                // On the last page the timer stops without reposting and the guide ends;
                // adapter.getCount() is 3 here.
                if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                     handler.removeCallbacks(autoPlayRunnable);
                     enterMain();
                } else {
                    int i = viewPager.getCurrentItem();
                    // Changing the page also triggers onPageSelected, which removes and reposts
                    // this runnable too, so the reset and repost below repeat that work.
                    viewPager.setCurrentItem(i + 1, true);
                    countdown = 0;
                    handler.postDelayed(autoPlayRunnable, 1000);
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


        initViews();
    }

    @Override protected void onResume() {
        super.onResume();
        handler.removeCallbacks(autoPlayRunnable);
        // Removing before posting keeps a single pending runnable, since initViews already posted
        // one during onCreate.
        handler.postDelayed(autoPlayRunnable, 1000);
    }

    @Override protected void onPause() {
        // Stops the timer while the activity is hidden, so pages do not advance and enterMain is
        // not reached in the background.
        handler.removeCallbacks(autoPlayRunnable);
        super.onPause();
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any page change, from a swipe or from the timer, restarts the wait with countdown at 0, so
     * the next page follows about one second after this one is shown.
     */
    @Override public void onPageSelected(int position) {
        handler.removeCallbacks(autoPlayRunnable);
        countdown = 0;
        handler.postDelayed(autoPlayRunnable, 1000);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.guide_img1_layout, null));
        pageViews.add(inflater.inflate(R.layout.guide_img2_layout, null));
        pageViews.add(inflater.inflate(R.layout.guide_img3_layout, null));

        // The adapter gets this same list object, so its getCount and positions follow pageViews.
        adapter = new GuidePagerAdapter(pageViews, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        handler.postDelayed(autoPlayRunnable, 1000);
    }

    /**
     * Leaves the guide and finishes, so back does not return to it.
     */
    private void enterMain() {
        handler.removeCallbacks(autoPlayRunnable);
        leaveGuide();
        GuideActivity.this.finish();
    }

    /**
     * Stores "isFirstIn" as "FALSE" and opens ActivityMain.
     */
    protected void leaveGuide() {
        PlayerPreferences.getInstance().putValue("isFirstIn", "FALSE");
        startActivity(new Intent(GuideActivity.this, ActivityMain.class));
    }

    class GuidePagerAdapter extends PagerAdapter {

        private List<View> views;
        private Activity activity;

        public GuidePagerAdapter(List<View> views, Activity activity) {
            this.views = views;
            this.activity = activity;
        }

        @Override public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override public void finishUpdate(View container) {

        }

        @Override public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);

            // Only the last page gets a click listener, so a tap there ends the guide at once
            // instead of waiting for the timer.
            if (position == views.size() - 1) {
                views.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        enterMain();

                    }
                });
            }
            return views.get(position);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches a view to its page.
            return view == object;
        }

        @Override public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override public Parcelable saveState() {
            // No state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override public void startUpdate(View container) {
        }
    }
}
