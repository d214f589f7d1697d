/*
 * Tracks UPnP MediaRenderer devices on the Wi-Fi network and reports changes to registered
 * listeners as integer codes plus an optional DeviceItem. Wi-Fi events drive start, search and
 * router enable or disable. start binds UpnpService; once it connects, the registry's existing
 * devices are posted and DeviceRegistryListener is attached, so later Cling callbacks reach the
 * list through handler-posted runnables. Each notification also records its code in state. init
 * must run before start or search, since they use the context and handler it stores.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.teleal.cling.android.AndroidNetworkSwitchableRouter;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.SwitchableRouterImpl;

import com.velbeno.alpha.ningxia.dlna.base.DlnaBase;
import com.nornezo.sdk.util.Logger;

public class DeviceManager
{
	private Context context;
	private Handler handler;
	/**
	 * Null until the bound service connects and again after it disconnects; search and
	 * setRouterEnabled do nothing while it is null.
	 */
	AndroidUpnpService upnpService = null;
	/**
	 * Holds the last non-remote item passed to addDevice; removeDevice clears it for any
	 * non-remote item, whether or not it matches.
	 */
	DeviceItem localDevice = null;
	/**
	 * clearDevices resets these four; if staleDevice is non-null at that point, listeners first
	 * get code 8 with it.
	 */
	DeviceItem connectingDevice = null;
	DeviceItem previousDevice = null;
	DeviceItem currentDevice = null;
	DeviceItem staleDevice = null;
	private DeviceRegistryListener registryListener = null;
	/**
	 * Set once Wi-Fi is found connected in start and never reset here, so later start calls only
	 * search or report code 4.
	 */
	boolean started = false;
	private DlnaBase dlnaBase = null;

	//监听当前设备状态
	int state = 1;
	//是否正在查询设备
	boolean searching =false;
	//存储查询到的设备
	List<DeviceItem> devices = new ArrayList<DeviceItem>();
	List<DeviceItem> pendingDevices = new ArrayList<DeviceItem>();

	/**
	 * dev is the affected DeviceItem for codes 8 to 12 and null for the codes sent through
	 * notifyStateChanged (0, 2, 3 and 4).
	 */
	public interface DeviceEventListener{
		public void onStateChanged(int state,Object dev);
	}
	Set<DeviceEventListener> listeners = new HashSet<DeviceEventListener>();

	/**
	 * Duplicates are ignored, and an exception during the add is logged and swallowed.
	 */
	public  void registerListener(DeviceEventListener lis) {
		try{
			if(!listeners.contains(lis))
				listeners.add(lis);
		} catch (Exception e) {
			Logger.logError("test", "[wifiMgr] registerHandler in exception:"+e.toString());
			e.printStackTrace();
		}
	}

	public  void unregisterListener(DeviceEventListener lis) {
		listeners.remove(lis);
	}
	
	private void notifyStateChanged(int state) {
		notifyListeners(state, null);
	}
	
	/**
	 * state is updated before any callback runs. Because the try wraps the whole loop, one
	 * listener throwing skips the rest, in HashSet order, which is unspecified.
	 */
	private void notifyListeners(int state,Object dev) {
		this.state = state;
		try {
			for (DeviceEventListener l:listeners){
				if(l!=null)
					l.onStateChanged(state,dev);
			}
		} catch (Exception e) {
			Logger.logError("test", "[ReceiverMgr] notifyRegisterHandler in exception:"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * A null brandName counts as lost Wi-Fi: the list is cleared, code 0 is sent and the router is
	 * disabled. Otherwise the first event starts the manager and later ones re-enable the router
	 * and search again; the connected flag is not consulted.
	 */
	private wifiMgr.ConnectionListener wifiListener = new wifiMgr.ConnectionListener() {
		
		@Override
		public void onConnectionChanged(String brandName, boolean connected) {
			if(brandName == null) {
				clearDevices();
				notifyStateChanged(0);
				setRouterEnabled(false);
			} else if(!started) {
				start();
			} else {
				setRouterEnabled(true);
				search();
			}
		}
	};

	/**
	 * Ends the 15-second window opened by search; code 3 is sent only if nothing was found, and
	 * clearing searching lets the next search run.
	 */
	Runnable searchTimeout = new Runnable() {
		@Override
		public void run() {
			//查询超时后若仍无设备，通知查询结束
			if(devices.isEmpty()) {
				notifyStateChanged(3);
			}
			searching = false;
		}
	};

	DeviceManager()
	{
		registryListener = new DeviceRegistryListener();
	}


	public void init(Handler handler, Context context)
	{
		this.handler = handler;
		this.context = context;
		// From here on wifiListener can call start or search, so the handler and context are
		// assigned first.
		TvHelperManager.getInstance().getWifiManager(context).setConnectionListener(wifiListener);
	}

	/**
	 * Always returns true. When already started, an empty list triggers a search, which may itself
	 * be refused, and a non-empty one gives code 4. When not started, connected Wi-Fi binds the
	 * service once and sends code 2; otherwise code 0 is sent.
	 */
	public boolean start() {
		if(started){
			if(devices.isEmpty())
				search();
			else
				notifyStateChanged(4);
		} else {
			if(TvHelperManager.getInstance().getWifiManager(context).isWifiConnected()){
				started = true; 
				if (upnpService == null){
					// Devices only start arriving once serviceConnection.onServiceConnected runs.
					context.getApplicationContext().bindService(new Intent(context, UpnpService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
				}
				notifyStateChanged(2);
			} else {
				notifyStateChanged(0);
			}
		}
		return true;
	}

	
	/**
	 * Does nothing when the service is unbound or the router is not an
	 * AndroidNetworkSwitchableRouter; a failure to take the router lock is logged, not thrown.
	 */
	public void setRouterEnabled( boolean enable)
	{
		if(upnpService != null)
		{
			Router router = upnpService.get().getRouter();
			if (router instanceof AndroidNetworkSwitchableRouter) {
				AndroidNetworkSwitchableRouter r2 = (AndroidNetworkSwitchableRouter)router;
				if(enable){
					try {
						r2.enable();
					} catch (SwitchableRouterImpl.RouterLockAcquisitionException e) {
						Logger.logError(TvHelperManager.LOG_TAG, "[wifiMgr] RouterLockAcquisitionException(enable) failed:"+e.toString() );
					}
				}else{
					try {
						r2.disable();
					} catch (SwitchableRouterImpl.RouterLockAcquisitionException e) {
						Logger.logError(TvHelperManager.LOG_TAG, "[wifiMgr] RouterLockAcquisitionException(disable) failed:"+e.toString() );
					}
				}
			}
		}
	}

	/**
	 * Only RemoteDevice items enter the list. A new one is appended with code 10; a known one is
	 * moved to the end with code 11, so [A,B,C] plus B gives [A,C,B]. Anything else replaces
	 * localDevice without notice. Items from postDeviceAdded arrive here only when absent.
	 */
	public void addDevice(DeviceItem di){
		Device device = di.getDevice();
		if (device != null && device instanceof RemoteDevice) {
			if( devices.contains(di) ) {
				//已存在的设备移到列表末尾
				int index = devices.indexOf(di);
				devices.remove(index);
				devices.add(di);
				notifyListeners(11,di);
			} else {
				devices.add(di);
				notifyListeners(10,di);
			}
		} else {
			localDevice = di;
		}
	}

    	/**
    	 * Forwards Cling registry callbacks to the handler, so list edits run as posted runnables
    	 * on the handler's thread rather than on the calling thread.
    	 */
    	public class DeviceRegistryListener extends DefaultRegistryListener
    	{
		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
		{
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception e)
		{
		}

		@Override
		public void remoteDeviceAdded(Registry registry, final RemoteDevice device)
		{
			// Only schemas-upnp-org MediaRenderer devices are kept; the tags carry the friendly
			// name, the display string and a labelled type string.
			if (device.getType().getNamespace().equals("schemas-upnp-org")
					&& device.getType().getType().equals("MediaRenderer")) {
				final DeviceItem display = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
				postDeviceAdded(display);
			}
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
		{
			// Removals are not filtered by type; removeDevice still finds the stored entry because
			// equality uses only the UDN.
			final DeviceItem display = new DeviceItem(device, device.getDisplayString());
			postDeviceRemoved(display);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device)
		{
			// Local devices skip the type filter; addDevice stores them in localDevice rather than
			// in the list.
			final DeviceItem display = new DeviceItem(device, device.getDetails().getFriendlyName(), device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
			postDeviceAdded(display);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device)
		{
			final DeviceItem display = new DeviceItem(device, device.getDisplayString());
			postDeviceRemoved(display);
		}

		public void postDeviceAdded(final DeviceItem di)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					try {

                        // A known UDN replaces the stored item in place, keeping its position and
                        // sending no notification; an unknown one goes through addDevice.
                        int index = indexOfDevice(di);
                        if (index>=0) {
                            setDevice(di, index);
                        } else {
                            addDevice(di);
                        }

					} catch (Exception e) {
						Logger.logDebug(TvHelperManager.LOG_TAG, "deviceAdded in exception:"+e.toString() );
						e.printStackTrace();
					}
				}
			});
		}

		public void postDeviceRemoved(final DeviceItem di)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					removeDevice(di);
				}
			});
		}
    	}

	private ServiceConnection serviceConnection =  new ServiceConnection()
	{
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Clears the old list, posts each MediaRenderer already in the registry, then attaches
			// the listener for later events and starts a search. The posted adds run only when the
			// handler processes them.
			AndroidUpnpService svc = (AndroidUpnpService) service;
			setUpnpService(svc);
			clearDevices();
			int i = 0;
			for (Device d : svc.getRegistry().getDevices()) {
				Log.e("ting", "find device" + i);
				i++;
				if (d.getType().getNamespace().equals("schemas-upnp-org") && d.getType().getType().equals("MediaRenderer") )
				{
					registryListener.postDeviceAdded(new DeviceItem(d));
				}
			}
			svc.getRegistry().addListener(registryListener);
			search();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// The listener and device list are left as they are; only the service reference is
			// dropped.
			setUpnpService((AndroidUpnpService) null);
		}
	};

	public AndroidUpnpService getUpnpService()
	{
		return upnpService;
	}

	public void setUpnpService(AndroidUpnpService upnpService)
	{
		this.upnpService = upnpService;
	}

	/**
	 * Returns false without acting when the service is unbound or a search window is open.
	 * Otherwise it empties the list, sends a search for MediaRenderer version 1, restarts the
	 * timeout, sends code 2 and marks searching.
	 */
	public boolean search()
	{
		// 无连接或正在查询时不再查询
		if (upnpService == null || searching)
			return false;
		clearDevices();
		upnpService.getControlPoint().search(new UDADeviceTypeHeader(new DeviceType("schemas-upnp-org", "MediaRenderer", 1)));
		if (devices != null && devices.size() > 0) {
			for (DeviceItem device : devices) {
				Log.i("ting", device.toString());
			}
		} else {
			Log.i("ting", "no device find");
		}
		// Dropping any pending timeout first means only one runs, timed from this search.
		handler.removeCallbacks(searchTimeout);
		handler.postDelayed(searchTimeout, 15 * 1000l);
		notifyStateChanged(2);
		searching = true;
		return true;
	}

	/**
	 * No bounds check is made, so idx should come from indexOfDevice.
	 */
	public void setDevice(DeviceItem di,int idx){
		devices.set(idx, di);
	}

	@SuppressWarnings("unchecked")
	public int indexOfDevice(DeviceItem di){
		return devices.indexOf(di);
	}

	/**
	 * Returns null for an empty list or an out-of-range index; the latter is logged through the
	 * caught exception.
	 */
	public DeviceItem getDevice(int i){
	    DeviceItem item = null;

		if (!devices.isEmpty()) {
		    try {
                item = devices.get(i);
            } catch (Exception e) {
                Logger.logError(TvHelperManager.LOG_TAG, "[DeviceManager] getItem in exception:" + e.toString());
                e.printStackTrace();
            }
        }

		return item;
	}

    	public int getDeviceCount(){
		return devices.size();
	}

	/**
	 * Also empties Cling's registry of remote devices when bound; the only notification is code 8,
	 * sent when staleDevice was set.
	 */
	public void clearDevices(){
		if( upnpService!=null&&upnpService.getRegistry()!=null){
			upnpService.getRegistry().removeAllRemoteDevices();
		}
		devices.clear();
		pendingDevices.clear();

		connectingDevice = null;
		previousDevice = null;
		currentDevice = null;
		if( staleDevice!=null ) {
			notifyListeners(8,staleDevice);
			staleDevice = null;
		}
	}

	//从待连接列表中移除设备
	public void removePendingDevice(DeviceItem di){
		if (di!=null) {
			pendingDevices.remove(di);
		}
	}

	/**
	 * Listeners get code 9 for the current device, then 8 for the stale one, then 12 for any
	 * remote item even if it was not listed, and finally 3 when no search is running and the list
	 * is empty.
	 */
	public void removeDevice(DeviceItem di){
		if( connectingDevice!=null && connectingDevice.equals(di) ) connectingDevice = null;
		if( currentDevice!=null && currentDevice.equals(di) ){
			currentDevice = null;
			notifyListeners(9,di);
		}
		if( staleDevice!=null && staleDevice.equals(di) ){
			notifyListeners(8,di);
			staleDevice = null;
		}
		Device device = di.getDevice();
		if (device != null && device instanceof RemoteDevice) {
			if( devices.contains(di) )
				devices.remove(di);
			removePendingDevice(di);
			notifyListeners(12,di);
		} else {
			localDevice = null;
		}
		if(searching == false && devices.isEmpty()){
			notifyStateChanged(3);
		}
	}
	public  DeviceItem getCurrentDevice() {
		return this.currentDevice;
	}

	/**
	 * Always returns true; the replaced value moves to previousDevice and no listener is told.
	 */
	public boolean setCurrentDevice(DeviceItem device){
		previousDevice = this.currentDevice;
		this.currentDevice = device;
		return true;
	}


    public DeviceItem getStaleDevice() {
		return staleDevice;
	}
}
