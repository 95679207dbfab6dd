/*
 * Publishes device and network details to the JavaScript bridge under "deviceService". Init sends
 * the device id, OS release, device name, whether purchasing is available and the current network
 * state. onActivate then registers a handler on the network-changed signal that pushes a fresh
 * online flag and network type on each change.
 */
package com.evmevex.varsity.android.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.NetworkType;
import com.evmevex.varsity.android.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {
	DeviceUtils _deviceUtils;
	NetworkUtils _networkUtils;
	PurchasingServiceFactory _purchasingServiceFactory;
	
	/**
	 * Null until onActivate; each activation registers a new handler.
	 */
	private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

	@Inject
	DeviceApi(final DeviceUtils deviceUtils, final NetworkUtils networkUtils, final PurchasingServiceFactory purchasingServiceFactory) {
		_deviceUtils = deviceUtils;
		_networkUtils = networkUtils;
		_purchasingServiceFactory = purchasingServiceFactory;
	}

	@Override
	public String getName() {
		return "deviceService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject initJson = null;

		try {
			// Generate the initJson to send device info to the client
			initJson = new JSONObject();
			JSONObject updateJson = new JSONObject();

			initJson.put("path", getName());
			updateJson.put("deviceId", _deviceUtils.getDeviceId());
			updateJson.put("os", "Android " + Build.VERSION.RELEASE);
			updateJson.put("deviceName", _deviceUtils.getDeviceName());
			// Purchasing counts as enabled whenever the factory returns any non-null service, with
			// no further check.
			updateJson.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null));
			updateJson.put("isOnline", _networkUtils.isOnline());
			updateJson.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
			// The device id is sent a second time under this key.
			updateJson.put("omnitureVisitorId", _deviceUtils.getDeviceId());

			initJson.put("update", updateJson);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}

		return initJson;
	}

	@Override
	public JSONObject onActivate() {
		// Sign on the signal that notifies us when the system network state changes
		// Hook up a signal handler that will catch network events and notify HTML
		_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			@Override
			public void onDispatch(NetworkInfo info) {
				JSONObject responseJson = new JSONObject();
				JSONObject updateJson = new JSONObject();
				
				// A null or disconnected info counts as offline; for example, null gives an update
				// with isOnline false and the string form of NetworkType.UNKNOWN.
				boolean networkAvailable = (info != null && info.isConnected());
				
				try {
					updateJson.put("networkType", networkAvailable ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString());
					updateJson.put("isOnline", networkAvailable);
					responseJson.put("update", updateJson);
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
				
				// Sent even if building the JSON failed, so the page may get a partial or empty
				// update; like other pushed updates it has no path key.
				sendUpdate(responseJson);
			}
		};
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		
		return super.onActivate();
	}
}
