/*
 * Lazily created singleton that registers one OrientationListener for the default accelerometer
 * and magnetometer at normal delay. It keeps the latest readings, the display rotation and the
 * filtered headings that the listener writes. Callbacks join a static list of weak references
 * through addListener, which also samples the current display rotation. removeListener and release
 * shrink that list, and release unregisters the sensors and clears the singleton once no live
 * entry remains. getAzimuth returns the averaged azimuth instead of the last raw value.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.HeadingAverager;

public class OrientationState
{
    private static OrientationState instance;

    /**
     * Shared with OrientationListener, which prunes and notifies from it; each raw-typed entry is
     * a WeakReference to an OrientationCallback.
     */
    static final ArrayList listeners = new ArrayList();
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    /**
     * Both arrays start as zero vectors and are replaced by clones of each matching sensor event.
     */
    float[] accelerometer = new float[3];
    float[] magnetometer = new float[3];
    short sampleCount = 0;
    /**
     * A Surface rotation constant taken at the most recent addListener call; nothing here
     * refreshes it when the display turns later.
     */
    int rotation;
    double azimuth;
    double pitch;
    double roll;
    double lastHeading = 0;
    HeadingAverager azimuthFilter;
    HeadingAverager pitchFilter;
    HeadingAverager rollFilter;

    private Context context;

    public static OrientationState getInstance(Context ctx)
    {
        if (OrientationState.instance == null)
        {
            // The context passed first is kept as given; unlike BatteryState, it is not converted
            // to the application context.
            OrientationState.instance = new OrientationState(ctx);
        }
        return OrientationState.instance;
    }

    public void addListener(OrientationCallback listener)
    {
        WindowManager myWindowManager =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        rotation = myWindowManager.getDefaultDisplay().getRotation();
        OrientationState.listeners.add(new WeakReference(listener));
    }

    public OrientationState(Context context)
    {
        this.context = context;
        azimuthFilter = new HeadingAverager();
        pitchFilter = new HeadingAverager();
        rollFilter = new HeadingAverager();
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        createListener();

        sensorManager.registerListener(sensorListener, accel, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, magnet, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void createListener() {
        sensorListener = new OrientationListener(this);
    }

    /**
     * Drops the listener's entry, so that a release that follows does not count it.
     */
    public void removeListener(OrientationCallback listener)
    {
        for (int pointer=0; pointer<listeners.size(); pointer++)
        {
            // Matching is by identity, and the index steps back after each removal, so every entry
            // for the same callback is removed.
            if ((((WeakReference) listeners.get(pointer)).get() == listener))
            {
                listeners.remove(pointer);
                pointer--;
            }
        }
    }

    /**
     * Prunes dead references, then unregisters the sensors and drops the singleton only if no live
     * listener remains. The caller's own listener is not removed here: removeListener does that.
     */
    public void release()
    {
        for (int pointer=0; pointer<listeners.size(); pointer++)
        {
            if ((((WeakReference) listeners.get(pointer)).get() ==  null))
            {
                listeners.remove(pointer);
                pointer--;
            }
        }
        destroyIfUnused();
    }

    private void destroyIfUnused()
    {
        AppLog.debug("DESTROY OrientationStateUnit");
        // release prunes first, so callbacks that were collected do not keep the sensors
        // registered.
        if (listeners.size() == 0)
        {
            sensorManager.unregisterListener(sensorListener);
            OrientationState.instance = null;
        }

    }

    public float getAzimuth()
    {
        return (float)azimuthFilter.getAverageHeading();
    }
}
