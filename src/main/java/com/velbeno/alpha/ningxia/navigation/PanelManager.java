/*
 * Singleton that tracks open pages in the order they were registered and starts, closes and exits
 * them. The last registered page is the current one. openPage and openPageForResult look up a
 * class name by code in the routes table and start it from that page with a slide animation.
 * closePage finishes the top page, or redirects to code 1 when only one non-home page remains.
 * handleBackPress needs two presses within 2000 ms to kill the process. Pages join the list only
 * through addPanel.
 */
package com.velbeno.alpha.ningxia.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.activity.AboutActivity;
import com.velbeno.alpha.ningxia.ui.activity.ActivityMain;
import com.velbeno.alpha.ningxia.ui.activity.AgreementActivity;
import com.velbeno.alpha.ningxia.ui.activity.BannerWebActivity;
import com.velbeno.alpha.ningxia.ui.activity.BookingActivity;
import com.velbeno.alpha.ningxia.ui.activity.CategoryMoreAtivity;
import com.velbeno.alpha.ningxia.ui.activity.CollectionActivity;
import com.velbeno.alpha.ningxia.ui.activity.DevelopmentActivity;
import com.velbeno.alpha.ningxia.ui.activity.DlnaPlay;
import com.velbeno.alpha.ningxia.ui.activity.DownLoadActivity;
import com.velbeno.alpha.ningxia.ui.activity.DownLoadedActivity;
import com.velbeno.alpha.ningxia.ui.activity.DownLoadingActivity;
import com.velbeno.alpha.ningxia.ui.activity.FilterActivity;
import com.velbeno.alpha.ningxia.ui.activity.GategoryActivity;
import com.velbeno.alpha.ningxia.ui.activity.HistoryActivity;
import com.velbeno.alpha.ningxia.ui.activity.LoadManageActivity;
import com.velbeno.alpha.ningxia.ui.activity.LoginActivity;
import com.velbeno.alpha.ningxia.ui.activity.OrderActivity;
import com.velbeno.alpha.ningxia.ui.activity.SearchActivity;
import com.velbeno.alpha.ningxia.ui.activity.SettingActivity;
import com.velbeno.alpha.ningxia.ui.activity.TopicActivity;
import com.velbeno.alpha.ningxia.ui.activity.WebActivity;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.nornezo.sdk.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PanelManager {
	
	/**
	 * Created lazily by getInstance.
	 */
	private static PanelManager instance = null;
	/**
	 * Set by the first back press and cleared by the timer task after 2000 ms. While it is true,
	 * the next press exits.
	 */
	private boolean exitPending = false;//设置退出事件
	private Timer exitTimer = null;//设置退出取消事件
	private TimerTask exitTask = null;//设置退出时间定时器事件

	protected PanelManager() {
		// Field initializers, including panels = null further down, run before this body, so this
		// assignment is the one that takes effect.
		panels = new ArrayList<PanelItem>();
	}

	/**
	 * 跳转页面配置表
	 */
	private ActivityRoute[] routes = new ActivityRoute[]{ 
			new ActivityRoute(1,ActivityMain.class.getName()), //主页界面
			new ActivityRoute(2,GategoryActivity.class.getName()), //分类界面
			new ActivityRoute(3,FilterActivity.class.getName()), //过滤界面
			new ActivityRoute(4,VideoPlayerActivity.class.getName()), //视频播放器
			new ActivityRoute(6,LoadManageActivity.class.getName()), //下载ilst
			new ActivityRoute(5,LoginActivity.class.getName()), //登录界面
			new ActivityRoute(7,AgreementActivity.class.getName()), //协议
			new ActivityRoute(8,OrderActivity.class.getName()), //订单界面
			new ActivityRoute(9,SettingActivity.class.getName()), //设置界面
			new ActivityRoute(10,AboutActivity.class.getName()), //关于界面
			new ActivityRoute(11,CollectionActivity.class.getName()), //收藏界面
			new ActivityRoute(12,CategoryMoreAtivity.class.getName()), //更多分类界面
			new ActivityRoute(13,SearchActivity.class.getName()), //搜索界面
			new ActivityRoute(14,HistoryActivity.class.getName()), //历史记录界面
			new ActivityRoute(15,DownLoadActivity.class.getName()), //下载界面
			new ActivityRoute(16,DownLoadingActivity.class.getName()), //正在下载界面
			new ActivityRoute(17,DownLoadedActivity.class.getName()), //已下载界面
			new ActivityRoute(18,BookingActivity.class.getName()), //预约界面
			new ActivityRoute(19,TopicActivity.class.getName()), //专题界面
			new ActivityRoute(20,WebActivity.class.getName()),
			new ActivityRoute(21,BannerWebActivity.class.getName()),
			new ActivityRoute(22,DevelopmentActivity.class.getName()),
			new ActivityRoute(23,DlnaPlay.class.getName())
	};
	
	/**
	 * 通过code返回跳转到页面的类名
	 * @param code 页面code
	 * @return 类的完整类名name
	 */
	private String findRouteClass(int code){
		// A linear scan where the first match wins. Codes are listed out of numeric order (6
		// before 5), so only their uniqueness matters.
		for (int i = 0; i < routes.length; i++) {
			if(routes[i].code == code){
				return routes[i].className;
			}
		}
		// An empty string means "no route"; both open methods treat a length of 0 as "do nothing".
		return "";
	}
	
	/**
	 * 查找目标页面
	 * @param id 页面ID
	 * @return 目标页面
	 */
	public PanelItem findPanel(int id){
		// Returns the first page with this id, or null. Ids are not forced to be unique, because
		// addPanel only rejects the same object twice.
		for (PanelItem pi : panels) {
			if(pi.getId() == id){
				return pi;
			}	
		}
		return null;
	}

	/**
	 * Synchronized so that two threads calling at once can't each create an instance.
	 */
	public static synchronized PanelManager getInstance() {
		if (instance == null) {
			instance = new PanelManager();
		}
		return instance;
	}

	/**
	 * Acts as a page stack. Index 0 is the oldest page; the last entry is the page that openPage
	 * starts from and that closePage finishes.
	 */
	private ArrayList<PanelItem> panels = null;//页面列表

	/**
	 * 获取上一个标签
	 * 
	 * @return 上一个TAG
	 */
	public String getPreviousTag() {
		String tag = "";
		// Needs at least two pages, since the previous page is second from the end. Its Activity
		// must expose a public getPageName(). Any reflection failure leaves the result as "".
		if (this.panels.size() >= 2) {
			try {
				PanelItem obj = this.panels.get(this.panels.size() - 2);
				Activity o1 = obj.getActivity();
				Method method = o1.getClass().getMethod("getPageName");
				tag = method.invoke(o1).toString();

			} catch (Exception e) {
			}
		}
		return tag;
	}

	/**
	 * 获取当前页面
	 * 
	 * @return 当前页面
	 */
	public Activity getCurrentActivity() {
		Activity context = null;
		// With no pages registered, an error is logged and null is returned.
		if (this.panels.size() >= 1) {
			context = this.panels.get(this.panels.size() - 1).getActivity();
		} else {
			Logger.logError(this.getClass().getName(), "panelcontext size");
		}
		return context;
	}

	/**
	 * 打开指定ID的页面
	 * 
	 * @param id
	 *            页面ID
	 * @param params
	 *            页面参数
	 */
	public void openPage(int id, Bundle params) {
		 if(findRouteClass(id).length() > 0){
				 // Clamps the last index to at least 0. With an empty list, index -1 becomes 0,
				 // but the size check below then skips everything, so nothing opens.
				 int index = panels.size() - 1;
				 if(index <= 0){
					 index = 0;
				 }				 
				 if(this.panels.size() > 0){
					 Activity context = this.panels.get(index).getActivity();
					 Intent it = new Intent();
					 try {
						 // If the class fails to load, the exception is only printed, and the
						 // intent still reaches startActivity.
						 it.setClass(context, Class.forName(findRouteClass(id)));
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
					 if (params != null) {
						 it.putExtras(params);
					 }
					 // The animation is applied right after startActivity on the starting
					 // activity, which is when overridePendingTransition takes effect.
					 context.startActivity(it);
					 //不需要切换动画时 使用activity.overridePendingTransition(0, 0); 传0参数
					 applyTransition(context, R.anim.push_left_in, R.anim.push_left_out);
				 }
		 }
	}	

	/**
	 * 跳转到指定的页面，带回调
	 * @param id 页面id
	 * @param params 参数
	 */
	public void openPageForResult(int id, Bundle params) {
 		 
		if(findRouteClass(id).length() > 0){
			 	// Reads the last page without a size check, so at least one registered page is
			 	// required.
			 	Activity context = this.panels.get(this.panels.size() - 1).getActivity();
				Intent it = new Intent();
				try {
					it.setClass(context, Class.forName(findRouteClass(id)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (params != null) {
					it.putExtras(params);
				}
				// The request code is always 0, so onActivityResult cannot tell apart pages opened
				// here.
				context.startActivityForResult(it, 0);
				//不需要切换动画时 使用activity.overridePendingTransition(0, 0); 传0参数
				applyTransition(context, R.anim.push_left_in, R.anim.push_left_out);
		 }		
	}
	

	/**
	 * For example, presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s only re-arm,
	 * because the timer has already cleared exitPending. On exit, debug is turned off, the current
	 * activity finishes and the process is killed.
	 */
	public void handleBackPress() {
		// One Timer is created and reused for every arming.
		if (exitTimer == null) {
			exitTimer = new Timer();
		}

		if (!exitPending) {
			exitPending = true;
			ToastUtils.showToast("再按一次退出");
			exitTask = new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
				}
			};
			try {
				// Timer.schedule throws IllegalStateException if the timer was cancelled; that
				// case is printed and ignored.
				exitTimer.schedule(exitTask, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			AppState.debugEnabled = false;
			Logger.logError(this.getClass().getName(), "finish exit");
			getCurrentActivity().finish();
			// Kills the whole process, so the other registered pages are not finished one by one.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void closePage(Bundle params) {
		// With two or more pages, the top one is finished. If params are given, they are first set
		// as RESULT_OK data.
		if (this.panels.size() >= 2) {
			Activity context = this.panels.get(this.panels.size() - 1)
					.getActivity();
			if (params != null) {
				Intent it = new Intent();
				it.putExtras(params);
				context.setResult(Activity.RESULT_OK, it);
			}
			context.finish();
			// remove(Object) drops the entry equal to this Activity. That matches only when the
			// registered PanelItem is the Activity itself.
			panels.remove(context);
			
			applyTransition(context, R.anim.push_right_in, R.anim.push_right_out3);
		} else if (this.panels.size() == 1) {
			PanelItem mainPanel = this.panels.get(0);
			// If the only page is not home, home is opened with the params and this page is then
			// finished. If it is home, nothing happens.
			if (mainPanel.getId() != 1) {//如果第一个页面不是首页，就跳转到首页
				//需要传递参数
				this.openPage(1, params);
				Activity context = mainPanel.getActivity();
				context.finish();
				panels.remove(context);
			}
		} else {//打开首页
			// openPage needs a registered page to start from, so with an empty list this call
			// opens nothing.
			this.openPage(1, params);
		}
	}	
	
	/**
	 * 实现Acitivity的跳转动画
	 * @param activity android.app.Activity
	 * @param enterAnim 进入动画
	 * @param exitAnim 出去动画
	 */
	private void applyTransition(Activity activity, int enterAnim, int exitAnim) {
		//APPLY TRANSITION ANIMATION            
		try {
			// getMethod finds public methods, inherited ones included. Any lookup or invoke
			// failure is only printed.
			Method method = activity.getClass().getMethod("overridePendingTransition", int.class,int.class);
			method.invoke(activity, enterAnim, exitAnim);
		} catch (Exception e) {    
			//activity class has no method overridePendingTransition    
			e.printStackTrace();
		}			
	}
	
	public void addPanel(PanelItem item) {
		// Duplicates are rejected by equals, and the order of additions sets the stack order.
		if (!panels.contains(item))
			panels.add(item);
	}

	public void removePanel(PanelItem item) {
		// A null item is ignored. A registered item is removed first and its activity then
		// finished; an unregistered item is left alone.
		if(item == null)return;
		if (panels.contains(item)) {
			panels.remove(item);
			item.getActivity().finish();
		}
	}
}
