/*
 * Hosts the variety-show episode list in a fragment, with no block buttons. bindData stores the
 * detail, current episode and manager, then adds the fragment into flVarietyAnthology the first
 * time or updates it afterwards. The view relays two fragment events. An episode choice, also
 * stored in currentEpisode, goes to VarietyAnthologyClickListener, and an expand or collapse state
 * goes to OnVarietyShowOrHideListener. The listener fields are read on each event, so they can be
 * set before or after bindData.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.listener.OnSeriesItemListener;
import com.velbeno.alpha.ningxia.ui.components.listener.OnVarietyShowOrHideListener;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayVarietyAnthologyFragment;
import com.nornezo.sdk.models.catalog.ContentDetail;

public class PlayVarietyAnthologyView extends LinearLayout {	

	private Context context;
	private ContentDetail contentDetail;
	
	//选集相关
	private PlayVarietyAnthologyFragment varietyFragment;
	private VarietyAnthologyClickListener anthologyListener;
	private OnVarietyShowOrHideListener varietyListener;
	
	private String currentEpisode = "1";
	private FragmentManager fragmentManager;
	public PlayVarietyAnthologyView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_playl_variety_anthology, this);
	}
	
	public void bindData(FragmentManager manager, ContentDetail detail, String currentEpisode) {
		contentDetail = detail;
		this.currentEpisode = currentEpisode;
		this.fragmentManager = manager;
		// With no items, no fragment is created or updated, and whatever was shown before stays.
		if (contentDetail.getSeriesItems() == null || contentDetail.getSeriesItems().size() == 0) {
			return;
		}
		showFragment();
	}
	
	private void showFragment() {
		// fragmentManager and contentDetail come from bindData, which is the only caller.
		if (varietyFragment == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			varietyFragment = PlayVarietyAnthologyFragment.newInstance(contentDetail, currentEpisode, true);
			transaction.add(R.id.flVarietyAnthology, varietyFragment);
			transaction.show(varietyFragment);
			transaction.commitAllowingStateLoss();
			varietyFragment.setOnSeriseItemListener(new OnSeriesItemListener() {
				@Override
				public void onSeriesItemClick(String seriseCode) {
					// Stored so the next updateData call keeps the chosen episode selected.
					currentEpisode = seriseCode;
					if (anthologyListener != null) {
						anthologyListener.onSelected(seriseCode);
					}
				}
			});
			varietyFragment.setOnVarietyShowOrHideListener(new OnVarietyShowOrHideListener() {
				@Override
				public void onShowOrHide(boolean isExpands) {
					// Without a registered listener the expand or collapse event is dropped.
					if (varietyListener != null) {
						varietyListener.onShowOrHide(isExpands);
					}
				}
			});
		} else {
			varietyFragment.updateData(contentDetail, currentEpisode, true);
		}
	}
	
	public void setOnVarietyShowOrHideListener(OnVarietyShowOrHideListener listener) {
		varietyListener = listener;
	}
	
	public void setAnthologyClickListener(VarietyAnthologyClickListener listener) {
		anthologyListener = listener;
	}
	
	public interface VarietyAnthologyClickListener {
		void onSelected(String code);
	}
}
