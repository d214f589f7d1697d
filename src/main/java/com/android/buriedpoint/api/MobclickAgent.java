/*
 * Static event-recording entry points that pass each call's arguments straight to the matching
 * Impl method inherited from BuriedPointApi, adding null defaults where an overload omits fields.
 * The folder and folder-content calls share one Impl method with ten parameters and differ only in
 * which slots they fill with null. onAppPageLevel supplies NoUtil.count itself, so callers never
 * pass it. The private error helpers run their work on the inherited pool executor, so the calling
 * thread does not wait for it.
 */
package com.android.buriedpoint.api;

import android.content.Context;

import com.android.buriedpoint.api.no.NoUtil;
import com.android.buriedpoint.api.track.BuriedPointApi;
import com.obdenix.android.db.base.Filter;

import java.util.List;

public class MobclickAgent extends BuriedPointApi {
	
	public static void onUserOrder(Context context , String userId , 
			int orderResult  , int number  , 
			String orderNo ,String productId ,
			String productName ,String orderChannel ,
			String payChannel ,String orderTime ,
			long amount 
	) {
		onUserOrderImpl(context, userId, orderResult, number, orderNo, productId, productName, orderChannel, payChannel, orderTime, amount);
	}
	
	public static void  onUserRegistered(Context context , String userId ,String userName) {
		
		onUserRegisteredImpl(context, userId, userName);
	}
	
	public static void  onUserSearch(Context context , String userSearch) {
		
		onUserSearchImpl(context, userSearch);
	}
	
	public static void  onFolderClick(Context context , String folderCode ,String folderName) {
		
		// With no parent folder, parentFolderCode is passed as null. Every content field is null as well.
		onFolderContentClickImpl(context, null, folderCode, folderName, null,
				null, null, null, null, null);
	}
	
	/**
	 * Same as the overload without parentFolderCode, except that it keeps the caller's
	 * parentFolderCode; every content slot is still null.
	 */
	public static void  onFolderClick(Context context ,String parentFolderCode, String folderCode ,String folderName) {
		
		onFolderContentClickImpl(context, parentFolderCode, folderCode, folderName, null,
				null, null, null, null, null);
	}
	
	public static void onContentPlay(Context context, 
			String contentName, String contentCategory, 
			String contentId, String albumId, String albumName, 
			String partId, String partName,
			String sourceId, String sourceName, String channelId, String channelName ,
			String groupId, String groupName,
			String time ,String extension){
		onContentPlayImpl(context, contentName, contentCategory, contentId, albumId, albumName, 
				partId, partName, sourceId, sourceName, channelId, channelName, 
				groupId, groupName, time, extension);
	}
	
	public static void onContentChoose(Context context, 
			String contentCategory, String contentId, String contentName, 
			String albumId, String albumName, 
			String extension){
		onContentChooseImpl(context, contentCategory, contentId, contentName, albumId, albumName, extension);
	}
	
	public static void onAppPageLevel(Context context, 
			String pageId, 
			String pageName, 
			int level ,
			String channelId,
			String channelName, 
			String createTime){
		// NoUtil.count is read when this call is made and goes between pageName and level in the
		// Impl call.
		onAppPageLevelImpl(context, pageId, pageName, NoUtil.count, level, channelId, channelName, createTime);
	}

	public static String getTicketId(Context context){
		return getTicketIdImpl(context);
	}
	
	public static void onResume(Context context) {
		onResumeImpl(context);
	}
	
	public static void onPause(Context context) {
		onPauseImpl(context);
	}
	
	public static void onFragmentPause(Context context, Class fragmentClass) {
		onFragmentPauseImpl(context, fragmentClass);
	}
	
	public static void onFragmentResume(Context context, Class fragmentClass) {
		onFragmentResumeImpl(context, fragmentClass);
	}
	
	public static void onFolderContentClick(Context context, String folderId,
			String folderName, String contentId, String contentName, String channelId, String channelName, String extension
	) {
		// folderId goes in the third slot, the one onFolderClick fills with folderCode. The parent
		// folder code and the fourth slot are null.
		onFolderContentClickImpl(context,null, folderId, null, folderName,
				contentId, contentName, channelId, channelName, extension);
	}
	
	/**
	 * Runs on the pool: each Filter[] from findErrors is sent with reportMiscError in its own try,
	 * so one failing entry is printed and the rest still go out.
	 */
	private static void onError(final Context context){
		pool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<Filter[]> errors = findErrors(100);
					if(errors != null && !errors.isEmpty()){
						for (Filter[] filters : errors) {
							try {
								reportMiscError(filters);
							} catch (Exception e) {
								System.err.println("reportError error => " + e);
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					System.err.println("reportError error => " + e);
					e.printStackTrace();
				}catch (Error e) {
					if(BuriedPointApi.isDebug)
						e.printStackTrace();
					reportError(context, e.getMessage());
				}
			}
		});
	}

	/**
	 * Appends the Android release string and SDK level to the text before sending it, so every
	 * message sent this way carries the device's platform version; a failure is printed and
	 * dropped.
	 */
	private static void reportError(final Context context, final String letter) {
		pool.execute(new Runnable(){

			@Override
			public void run() {
				try {
					reportMiscError(letter + " [Build/Android Release  SDK " + android.os.Build.VERSION.RELEASE + "  SDK " + android.os.Build.VERSION.SDK_INT + " ]");
				} catch (Exception e) {
					System.err.println("reportError error => " + e);
					e.printStackTrace();
				}
			}});
	}
}
