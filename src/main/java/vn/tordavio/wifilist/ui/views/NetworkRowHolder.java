/*
 * Caches the child views of one list row and fills them for either a WifiNetwork or a MapPoint.
 * viewType records which mode was applied last, 200 for a network and 202 for a point, so
 * visibility changes run only when a recycled row switches kind. For point rows, tag keeps the
 * bound point, and rotateArrow turns the arrow image by that point's bearing. RowRefreshTask calls
 * rotateArrow again when distances are updated.
 */
package vn.tordavio.wifilist.ui.views;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.data.network.NetworkIcons;
import vn.tordavio.wifilist.data.network.WifiNetwork;
import vn.tordavio.wifilist.service.NetworkStatus;

class NetworkRowHolder
{
	final OsminoNetworkListView listView;
	
    private ImageView levelIcon;
    private ImageView arrowIcon;
    private TextView nameText;
    private TextView summaryText;
    private View connectedIcon;
    private TextView distanceText;
    /**
     * Reused for every rotation instead of allocating a new Matrix.
     */
    private Matrix arrowMatrix;
    /**
     * The pivot fields stay zero until rotateArrow sees the arrow with a non-zero size.
     */
    private int arrowPivotX;
    private int arrowPivotY;
    private LinearLayout backgroundLayout;
    private ImageView signalIcon;
    /**
     * Last status applied; connectedIcon and the summary colour change only when a bound network's
     * status differs from it.
     */
    public NetworkStatus networkState;
    public Object tag;
    public int viewType;

    public NetworkRowHolder(OsminoNetworkListView ref, View view)
    {
    	listView = ref;
        this.arrowMatrix = new Matrix();
        levelIcon = (ImageView) view.findViewById(R.id.im_level);
        arrowIcon = (ImageView) view.findViewById(R.id.im_arrow);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        summaryText = (TextView) view.findViewById(R.id.tv_summary);
        connectedIcon = view.findViewById(R.id.im_connected);
        distanceText = (TextView) view.findViewById(R.id.tv_dist);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_item_network_background);
        signalIcon = (ImageView) view.findViewById(R.id.im_signal_strengtj);
        // initializing
        networkState = null;
        // 0 matches neither 200 nor 202, so the first bind always applies its visibility settings.
        viewType = 0;
    }

    public void bind(final Object row)
    {
        // A null item, as getItem returns for a bad position, leaves the row as it was.
        if (row == null)
            return;
        if (row instanceof WifiNetwork)
        {
        	WifiNetwork visibleNetwork = (WifiNetwork) row;
            // network name
            nameText.setText(visibleNetwork.getName());
            // signal level icon
            levelIcon.setImageResource(NetworkIcons.getWifiIcon(visibleNetwork));
            // signal level text
            summaryText.setText(NetworkIcons.getStatusText(visibleNetwork));
            // connection status icon
            if (visibleNetwork.getStatus() != this.networkState)
            {
                // networkState starts as null, so the first network bind always sets the icon and
                // the colour.
                this.networkState = visibleNetwork.getStatus();
                connectedIcon.setVisibility(this.networkState==NetworkStatus.NS_CONNECTED ? View.VISIBLE : View.GONE);
                summaryText.setTextColor(NetworkIcons.getStatusColor(this.networkState));
            }
            // visibility
            if (viewType != 200)
            {
                arrowIcon.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
                this.viewType = 200;
            }
            // Set on every network bind because a point bind hides it.
            signalIcon.setVisibility(View.VISIBLE);
            signalIcon.setImageResource(NetworkIcons.getStrengthIcon(visibleNetwork));
            this.tag = row;
        } else if (row instanceof MapPoint)
        {
        	MapPoint point = (MapPoint) row;
            // drawable
            Resources res = listView.getResources();
            // The circle icon is the bottom layer and the notification icon is centred on top;
            // both casts require bitmap drawables.
            Drawable dw1 = res.getDrawable(NetworkIcons.getCircleIcon(point));
            Drawable dw2 = res.getDrawable(NetworkIcons.getNotificationIcon(point));
            BitmapDrawable[] array = {(BitmapDrawable) dw1, (BitmapDrawable) dw2};
            array[1].setGravity(Gravity.CENTER);
            LayerDrawable drawable = new LayerDrawable(array);
            // layered icon
            levelIcon.setImageDrawable(drawable);
            // network type
            nameText.setText(point.getDisplayName());
            // notification text
            summaryText.setText(NetworkIcons.getNotifyTextId(point));
            // Points count as not connected, so a later network bind with any other status
            // reapplies the icon and the colour.
            this.networkState = NetworkStatus.NS_NOT_CONNECTED;
            {
                // distance text
                distanceText.setText(point.shortDistance);
                // Colour and visibility change only on a switch into point mode; repeated point
                // binds keep them.
                if (viewType != 202)
                {
                    summaryText.setTextColor(NetworkIcons.getStatusColor(this.networkState));
                    connectedIcon.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.VISIBLE);
                    distanceText.setVisibility(View.VISIBLE);
                    this.viewType = 202;
                }
                signalIcon.setVisibility(View.GONE);
                // tag must hold the point before rotateArrow casts it.
                this.tag = row;
                rotateArrow();
            }
        }
    }

    public void rotateArrow()
    {
        // Before layout the arrow reports a zero size, so the pivot is computed again on each call
        // until both halves are non-zero.
        if (arrowPivotX == 0 || arrowPivotY == 0)
        {
        	arrowPivotX = arrowIcon.getWidth() / 2;
        	arrowPivotY = arrowIcon.getHeight() / 2;
        }
		arrowMatrix.reset();
		// Example: a bearing of 45 sets a rotation of -45 degrees about the arrow's centre.
		arrowMatrix.setRotate(- ((MapPoint) this.tag).bearing, arrowPivotX, arrowPivotY);
		arrowIcon.setImageMatrix(arrowMatrix);
    }
}
