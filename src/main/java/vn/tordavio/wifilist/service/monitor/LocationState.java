/*
 * Shares one Android location subscription among LocationCallback listeners kept in a plain list
 * and a forced list. While any forced listener exists, network and GPS updates are requested with
 * 10 s / 10 m minimums; otherwise network and passive updates are requested at 10 min / 1 km. Each
 * fix becomes lastLocation and is passed to both lists, and a newly added listener receives
 * lastLocation at once. Once both lists are empty, destroy unregisters everything and drops the
 * singleton, so the next getInstance builds a fresh one.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

import vn.tordavio.wifilist.core.AppLog;

public class LocationState {
	private static LocationState instance = null;
	/**
	 * Static, so destroy leaves it in place and the next instance replays it to new listeners.
	 */
	static Location lastLocation = null;
	// Copy-on-write, so the report timer's release and the main thread's callbacks may touch them
	// at once.
	static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();		//не принудительные получатели
	static final CopyOnWriteArrayList forcedListeners = new CopyOnWriteArrayList();		//принудительные получатели
	/**
	 * Tells startUpdates that this object's listeners are already registered, so they are removed
	 * before it re-requests updates at new rates.
	 */
	private boolean started = false;
	
	/**
	 * The first caller's context builds the instance. Later contexts are ignored until destroy
	 * clears it.
	 */
	public static LocationState getInstance(Context context){
		if (instance == null){
			instance = new LocationState(context);
		}
		return instance;
	}

	public void addListener(LocationCallback listener) {
		if (listener!=null) {
			listeners.add(listener);
			// The first plain listener registers for updates. startUpdates picks the mode from
			// forcedListeners, so forced rates stay in place while any forced listener exists.
			if (listeners.size()==1) {
				startUpdates();
			}
			// Sends the last fix at once, possibly one seen by an earlier instance, so the
			// listener need not wait for the next update.
			if (lastLocation !=null) {
				listener.onLocation(lastLocation);
			}
		}
	}

	public void addForcedListener(LocationCallback listener) {
		if (listener!=null) {
			forcedListeners.add(listener);
			if (forcedListeners.size()==1) {
				startUpdates();
			}
			if (lastLocation !=null) {
				listener.onLocation(lastLocation);
			}
		}
	}

	public void removeListener(LocationCallback listener) {
		if (listener!=null) {
			listeners.remove(listener);
			// Removing a plain listener never changes the mode. It only tears down when both lists
			// are empty.
			if (forcedListeners.size()==0 && listeners.size()==0) {
				destroy();
			}
		}
	}

	public void removeForcedListener(LocationCallback listener) {
		if (listener!=null) {
			forcedListeners.remove(listener);
		}
		// The tracker is torn down only when both lists are empty; the last forced listener gone,
		// the plain listeners left go back to common-mode updates.
		if (forcedListeners.size()==0 && listeners.size()==0) {
			destroy();
		} else if (forcedListeners.size()==0) {
			startUpdates();
		}
	}

	Context context;
	
	public LocationState(Context context){
		this.context = context.getApplicationContext();
	}

	private void startUpdates() {
		LocationManager loc_mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (started) {
			loc_mgr.removeUpdates(locationListener);
			loc_mgr.removeGpsStatusListener(gpsListener);
		}
		if (forcedListeners.size() > 0) {
			AppLog.debug("init GeoStateUnit FORCED mode");
			//есть принудительные получатели - частые обновления по сети и GPS
			try {
				loc_mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10.0f, locationListener);	//10 seconds minimally
				loc_mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10.0f, locationListener);	//10 seconds minimally
			} catch (Exception e) {
				// If a request throws, for instance for a missing provider or permission, falls
				// back to the passive provider. A network request made before the failure stays
				// registered.
				loc_mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10000, 10.0f, locationListener);	//10 seconds minimally
				e.printStackTrace();
			}
		}else{	//вариант, когда есть юниты, которые могут просить прислать расстояние 1000м или каждые 10 мин
			AppLog.debug("init GeoStateUnit COMMON mode");
			try {
				loc_mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
				loc_mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
			}catch (Exception e) {
				loc_mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
				e.printStackTrace();
			}
		}
		loc_mgr.addGpsStatusListener(gpsListener);

		started = true;

	}
	
	 private GpsStatus.Listener gpsListener = new GpsStatus.Listener(){
		@Override
		public void onGpsStatusChanged(int isStatus) {
			LocationManager loc_mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			switch (isStatus) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			// This is the only event that acts. It drops forced mode too, since nothing here
			// checks forcedListeners.
			case GpsStatus.GPS_EVENT_STOPPED:
				//GPS отключен - переходим на сеть и пассивный провайдер раз в 10 минут
				loc_mgr.removeUpdates(locationListener);
				try {
					loc_mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
					loc_mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
				} catch (Exception e) {
					loc_mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 600000, 1000.0f, locationListener);	//10 minutes minimally
				}
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				break;
			}
		}
	 };
	 
	 /**
	  * Relays every event to both lists, plain listeners first. After status, disable and location
	  * events, it destroys the tracker once both lists are empty.
	  */
	 LocationListener locationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {
			for (Object o : listeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					listener.onStatus(provider, status, extras);
				}
			}
			for (Object o : forcedListeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					listener.onStatus(provider, status, extras);
				}
			}
			if (listeners.size()==0 && forcedListeners.size()==0) {
				destroy();
			}
		}

		public void onProviderEnabled(String provider) {
			AppLog.debug("provider enabled = "+provider);
		}

		public void onProviderDisabled(String provider) {
			for (Object o : listeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					// A disabled provider reaches callbacks as status 0 with null extras.
					listener.onStatus(provider, 0, null);
				}
			}
			for (Object o : forcedListeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					listener.onStatus(provider, 0, null);
				}
			}
			if (listeners.size()==0 && forcedListeners.size()==0) {
				destroy();
			}
		}

		public void onLocationChanged(android.location.Location location) {
			AppLog.debug("location: "+location);
			if (location!=null) {
				// Null fixes are neither stored nor relayed, though the empty-lists check below
				// still runs.
				lastLocation = location;
				notifyListeners(location);
			}
			if (listeners.size()==0 && forcedListeners.size()==0) {
				destroy();
			}
		}
	};
	 
	 
	 /**
	  * The lists are cleared before unregistering, so events already queued find no one to notify.
	  * lastLocation is kept, and clearing instance makes the next getInstance build a new object.
	  */
	 public void destroy(){
		 AppLog.info("GeoStateUnit destroy.");
		 AppLog.logStackTrace();

		 listeners.clear();
		 forcedListeners.clear();
		 try {
			 LocationManager loc_mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			 loc_mgr.removeUpdates(locationListener);
			 loc_mgr.removeGpsStatusListener(gpsListener);
		 }catch(Exception e){e.printStackTrace();}

		 started = false;
		 instance = null;
	 }

	private void notifyListeners(Location location) {
		// An exception from any listener is swallowed and ends this pass, so every listener after
		// it, forced ones included, misses this fix.
		try {
			for (Object o : listeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					listener.onLocation(location);
				}
			}
			for (Object o : forcedListeners) {
				LocationCallback listener = (LocationCallback) o;
				if (listener != null) {
					listener.onLocation(location);
				}
			}
		} catch (Exception ignored) {
		}
	}
}
