/*
 * Shows the episode picker for a series: a row of toggle buttons, each covering a block of ten
 * episodes, above a fragment that lists the episodes of the chosen block. bindData stores the
 * detail, current episode and fragment manager. It works out pageStart, creates or refreshes the
 * fragment, shows the row only when there are more than ten episodes, and rebuilds the buttons.
 * Tapping a button moves pageStart and pushes it to the fragment. Picking an episode in the
 * fragment updates currentEpisode and forwards its code to AnthologyClickListener.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.listener.OnSeriesItemListener;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlaySeriesAnthologyFragment;
import com.nornezo.sdk.models.catalog.ContentDetail;
import com.nornezo.sdk.models.catalog.SeriesItem;

public class PlaySeriseAnthologyView extends LinearLayout {	

	private Context context;
	private ContentDetail contentDetail;
	
	//选集相关
	LinearLayout anthologyLayout;
	FrameLayout anthologyFrame;
	/**
	 * Created once on the first bindData with a nonempty list, then only refreshed through
	 * updateDataFrom.
	 */
	private PlaySeriesAnthologyFragment anthologyFragment;
	AnthologyClickListener anthologyListener;
	private String currentEpisode = "1";
	private FragmentManager fragmentManager;
	/**
	 * First episode index (zero-based, a multiple of ten) of the block the fragment should show.
	 */
	private int pageStart = 0;
	public PlaySeriseAnthologyView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_playl_series_anthology, this);
		anthologyLayout = (LinearLayout) findViewById(R.id.llAnthology);
		anthologyFrame = (FrameLayout) findViewById(R.id.flAnthology);
	}

	public void bindData(FragmentManager manager, ContentDetail detail, String currentEpisode) {
		contentDetail = detail;
		this.currentEpisode = currentEpisode;
		this.fragmentManager = manager;
		// An empty or null list returns before anything is built, because both setSeriesData
		// overloads read the last item.
		if (contentDetail.getSeriesItems() == null || contentDetail.getSeriesItems().size() == 0) {
			return;
		}
		// currentEpisode must parse as a decimal integer, or this throws.
		int episode = Integer.valueOf(currentEpisode);
		// Rounds down to the start of the ten-block: episode 23 gives 22/10*10 = 20, episode 10
		// gives 0, and episode 11 gives 10.
		pageStart = (episode-1)/10*10;
		setSeriesData(manager);
		// The last item's index is taken as the highest episode number, so ten or fewer episodes
		// need no block buttons.
		if (Integer.valueOf(((SeriesItem) contentDetail.getSeriesItems().get(contentDetail.getSeriesItems().size()-1)).index) <= 10) {
			anthologyLayout.setVisibility(View.GONE);
		} else {
			anthologyLayout.setVisibility(View.VISIBLE);
		}
		setSeriesData(episode);
	}
	
	private void setSeriesData(int episode) {
		anthologyLayout.removeAllViews();
		// The loop makes one button per started block. For example, maxIndex 25 gives i = 0, 10
		// and 20, labelled 1-10, 11-20 and 21-30.
		int maxIndex = Integer.valueOf(((SeriesItem) contentDetail.getSeriesItems().get(contentDetail.getSeriesItems().size()-1)).index);
		for (int i = 0 ; i < maxIndex ; i+=10) {
			ToggleButton textView = (ToggleButton) LayoutInflater.from(context).inflate(R.layout.layout_textview, null ,false);
			// The id is the block start, and child j is added as the j-th button, so the click
			// handler can match j*10 against it.
			textView.setId(i);
			// Checked when episode lies in (i, i+10]. For example, episode 20 with i = 10 gives 10
			// < 20 and 20 >= 20, so the 11-20 button is checked.
			textView.setChecked(i < episode && i+10 >= episode);
			textView.setText((i+1)+"-"+(i+10));
			textView.setTextOff((i+1)+"-"+(i+10));
			textView.setTextOn((i+1)+"-"+(i+10));
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.VDP_60),getResources().getDimensionPixelOffset(R.dimen.VDP_35));  
			layoutParams.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.VDP_8), 0); 
			anthologyLayout.addView(textView,layoutParams);
			
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Forces exactly the tapped button to be checked and all others unchecked,
					// which also overrides the toggle the tap itself applied.
					for (int j=0; j<anthologyLayout.getChildCount(); j++) {
						ToggleButton btn = (ToggleButton)anthologyLayout.getChildAt(j);
						if (j*10 == view.getId()) {
							pageStart = j*10;
						}
						btn.setChecked(j*10 == view.getId());
					}
					// Refreshes the fragment with the new pageStart. currentEpisode is left as is.
					setSeriesData(fragmentManager);
				}
			});
		}	
	}
	
	private void setSeriesData(FragmentManager manager) {
		if (anthologyFragment == null) {
			FragmentTransaction transaction = manager.beginTransaction();
			anthologyFragment = PlaySeriesAnthologyFragment.newInstanceWithIndex(contentDetail, currentEpisode, true, pageStart);
			transaction.add(R.id.flAnthology, anthologyFragment);
			transaction.show(anthologyFragment);
			// commitAllowingStateLoss lets the add go through even after the host has saved its
			// state.
			transaction.commitAllowingStateLoss();
			anthologyFragment.setOnSeriseItemListener(new OnSeriesItemListener() {
				@Override
				public void onSeriesItemClick(String seriseCode) {
					// Kept so that later page refreshes pass the episode the user chose last.
					currentEpisode = seriseCode;
					if (anthologyListener != null) {
						anthologyListener.onSelected(seriseCode);
					}
				}
			});
		} else {
			anthologyFragment.updateDataFrom(contentDetail, currentEpisode, true, pageStart);
		}
	}
	
	public void setAnthologyClickListener(AnthologyClickListener listener) {
		anthologyListener = listener;
	}
	
	public interface AnthologyClickListener {
		void onSelected(String code);
	}
}
