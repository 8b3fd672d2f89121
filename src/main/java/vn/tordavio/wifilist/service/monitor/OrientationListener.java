/*
 * Sensor listener owned by an OrientationState. It stores each accelerometer or magnetometer
 * sample on the owner and turns the latest pair into azimuth, pitch and roll in degrees, adjusted
 * for the display rotation. It feeds these to the owner's HeadingAverager filters and then
 * notifies every live callback in the static list. Weak references whose callbacks are gone are
 * removed during each notification pass.
 */
package vn.tordavio.wifilist.service.monitor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import java.lang.ref.WeakReference;

class OrientationListener implements SensorEventListener {
    final OrientationState owner;

    OrientationListener(OrientationState owner) {
        this.owner = owner;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // After a removal the index steps back, so the entry that shifts into this slot is not
        // skipped.
        for (int pointer=0; pointer<OrientationState.listeners.size(); pointer++)
        {
            if ((((WeakReference) OrientationState.listeners.get(pointer)).get() ==  null))
            {
                OrientationState.listeners.remove(pointer);
                pointer--;
            }
            else
            {
                ((OrientationCallback)(((WeakReference) OrientationState.listeners.get(pointer)).get())).onSensorAccuracyChanged(sensor, accuracy);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch ( event.sensor.getType() )
        {
            case Sensor.TYPE_ACCELEROMETER:
                // The values are cloned because the framework may reuse the event's array for
                // later events.
                owner.accelerometer = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                owner.magnetometer = event.values.clone();
                break;
        }

        float[] rotation = new float[16];
        float[] value = new float[3];

        // When getRotationMatrix returns false, as when the device is falling, the stored angles
        // keep their old values, yet the filters and callbacks below still receive them.
        if ( SensorManager.getRotationMatrix( rotation, null, owner.accelerometer, owner.magnetometer ) )
        {
        SensorManager.getOrientation( rotation, value );

        // Radians become degrees in the range 0 to 360; for example, -90 becomes (-90 + 360) % 360
        // = 270.
        double azimuth =(Math.toDegrees( value[0] ) + 360)%360;
        double pitch = (Math.toDegrees( value[1]) + 360)%360;
        double roll = (Math.toDegrees( value[2] ) + 360)%360;

        // owner.rotation comes from addListener. Offsets are added after the modulo and not
        // wrapped again, so an azimuth of 300 at ROTATION_90 is stored as 390, and pitch and roll
        // are swapped or negated.
        switch (owner.rotation)
        {
            case Surface.ROTATION_0:
                owner.azimuth = azimuth; // orientation
                owner.pitch = pitch;
                owner.roll = roll;
                break;
            case Surface.ROTATION_90:
                owner.azimuth = azimuth + 90;
                owner.pitch = roll;
                owner.roll = pitch;
                break;
            case Surface.ROTATION_180:
                owner.azimuth = azimuth + 180; // opposite direction
                owner.pitch = -pitch;
                owner.roll = -roll;
                break;
            case Surface.ROTATION_270:
                owner.azimuth = azimuth + 270;
                owner.pitch = -roll;
                owner.roll = -pitch;
                break;
        }
    }

        // The filters get one value per sensor event, from either sensor type, so both sensors add
        // samples.
        owner.azimuthFilter.addHeading(owner.azimuth);
        owner.pitchFilter.addHeading(owner.pitch);
        owner.rollFilter.addHeading(owner.roll);

        for (int pointer=0; pointer<OrientationState.listeners.size(); pointer++)
        {
            if ((((WeakReference) OrientationState.listeners.get(pointer)).get() ==  null))
            {
                OrientationState.listeners.remove(pointer);
                pointer--;
            }
            else
            {
                ((OrientationCallback)(((WeakReference) OrientationState.listeners.get(pointer)).get())).onOrientationChanged();
            }
        }
    }
}
