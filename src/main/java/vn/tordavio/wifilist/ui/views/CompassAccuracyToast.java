/*
 * Runs on the UI thread through the list view's post and shows a long, centered toast about low
 * compass accuracy, with a calibration picture added.
 */
package vn.tordavio.wifilist.ui.views;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import vn.tordavio.wifilist.R;

class CompassAccuracyToast implements Runnable {
    final SensorAccuracyCheckTask parent;

    CompassAccuracyToast(SensorAccuracyCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(parent.listView.getContext(), R.string.compass_accuracy_low, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // This relies on the toast's default view being a LinearLayout; inserting at index 0
        // places the image before the text.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        ImageView imageView = new ImageView(parent.listView.getContext());
        imageView.setImageResource(R.drawable.compass_calibrate);
        toastLayout.addView(imageView, 0);
        toast.show();
    }
}
