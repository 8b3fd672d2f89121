/*
 * Runnable that shows an HTTP response code as a long toast. The probe posts it to a main-looper
 * Handler in debug mode.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.widget.Toast;

final class ResponseCodeToast implements Runnable
{
    final Context context;
    final int responseCode;

    ResponseCodeToast(Context ctx, int code) {
        context = ctx;
        responseCode = code;
    }

    @Override
    public void run() {
        Toast.makeText(context, "response code = " + responseCode,
                Toast.LENGTH_LONG).show();
    }

}
