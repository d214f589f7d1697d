/*
 * Turns activity and fragment lifecycle events into ForwardTable rows that hold the previous page,
 * the current page and the stay time in milliseconds. Pause events only record a name and a
 * timestamp. Resume events read those back, compute the time, store the current page's resume time
 * and insert a row. Each call from BuriedPointApi builds a new task, so the code relies on the
 * inherited pause fields and resumeTimes to carry values from one task to the next.
 */
package com.android.buriedpoint.api.track.task;

import android.content.ContentValues;
import android.content.Context;

import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.StringUtils;
import com.android.buriedpoint.api.sender.base.AbstractUploader;
import com.obdenix.android.db.TableStore;
import com.obdenix.android.db.table.ForwardTable;

/**
 * Computes how long the previous page stayed visible. Activities use the
 * lastPausedActivity/activityPauseTime pair and fragments use the lastPausedFragment/fragmentPauseTime
 * pair, each set by the matching pause event. resumeTimes is keyed by simple name.
 */
public class PageTrackTask extends AbstractUploader {

    private PageEvent eventType;
    private Context context;
    private Class fragmentClass;
    private String activityName;
    private String fragmentName;


    /**
     * This constructor is for activity events. fragmentClass stays null here, so a fragment event
     * built this way fails at getSimpleName.
     */
    public PageTrackTask (PageEvent type, Context context) {
        eventType = type;
        this.context = context;
    }

    public PageTrackTask (PageEvent type, Context context, Class fragmentClass) {
        eventType = type;
        this.context = context;
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void run() {
        if (context == null) {
            Logger.error(eventType.toString(), "context对象为空");
        } else {
            long diffTime;
            String source = null;
            // The two if-chains are independent, and each event type matches exactly one branch
            // across them.
            if (eventType == PageEvent.onResume) {
                activityName = context.getClass().getSimpleName();
                source = (lastPausedActivity == null) ? null : lastPausedActivity;

                long diff;
                // If no activity pause has been seen yet, a row is still written, with a null
                // parent and time -1.
                if(source==null) {
                    diff = -1;
                } else {
                    // Example: A is resumed at 1000 and paused at 5000, then B resumes; remove(A)
                    // gives 1000, so diff is 4000. If A has no recorded resume time, 0 is
                    // subtracted and diff is the raw pause timestamp.
                    diff = activityPauseTime - ((resumeTimes.get(source) == null) ? 0 : resumeTimes.remove(source));
                }
                // Stored after the lookup, so re-entering the same page reads its last resume time.
                resumeTimes.put(activityName, System.currentTimeMillis());

                // 同一页面重新进入时停留时间取正值
                if(StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(activityName)){
                    // diff is negative when the source's stored resume time is later than its
                    // pause. Example: paused at 5000, resumed at 5100, then resumed again with no
                    // pause in between gives 5000 - 5100 = -100, which becomes 100.
                    if(source.equals(activityName) && diff < 0){
                        diff = -1 * diff;
                    }
                }

                diffTime = diff;
                // diffTime / 1000 is integer division, so 4999 ms is logged as 4 seconds.
                debugLog("[onResume]:上级页面:" + source + " 当前页面:" + activityName + " 停留："
                        + diffTime / 1000 + " 秒！");
                ContentValues values = new ContentValues();
                values.put("parent_activity", source);
                values.put("activity", activityName);
                values.put("time", diffTime);
                TableStore.getInstance(context).insert(ForwardTable.class, values);

            } else if (eventType == PageEvent.onPause) {
                lastPausedActivity = context.getClass().getSimpleName();
                activityPauseTime = System.currentTimeMillis();
            }

            if (eventType == PageEvent.onFragmentResume) {
                fragmentName = fragmentClass.getSimpleName();
                source = (lastPausedFragment == null) ? null : lastPausedFragment;
                long diff;

                if(source==null) {
                    diff = -1;
                } else {
                    diff = fragmentPauseTime - ((resumeTimes.get(source) == null) ? 0 : resumeTimes
                            .remove(source));
                }
                resumeTimes.put(fragmentName, System.currentTimeMillis());
                if(StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(fragmentName)){
                    if(source.equals(fragmentName) && diff < 0){
                        diff = -1 * diff;
                    }
                }

                diffTime = diff;
                // Unlike the activity path, a fragment resume with no earlier fragment pause
                // writes no row. resumeTimes has already been updated, so the next measurement
                // still works.
                if(source == null){
                    return;
                }
                debugLog("[onResume]:上级页面:" + source + " 当前页面:" + fragmentName
                        + " 停留：" + diffTime / 1000 + " 秒！");
                ContentValues values = new ContentValues();
                // Fragment rows reuse the parent_activity and activity columns of ForwardTable.
                values.put("parent_activity", source);
                values.put("activity", fragmentName);
                values.put("time", diffTime);
                TableStore.getInstance(context).insert(ForwardTable.class, values);

            } else if (eventType == PageEvent.onFragmentPause) {
                lastPausedFragment = fragmentClass.getSimpleName();
                fragmentPauseTime = System.currentTimeMillis();
            }
        }
    }
}
