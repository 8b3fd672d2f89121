package vn.tordavio.wifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifilist.service.OsminoWifiService;
import vn.tordavio.wifilist.ui.activities.StartActivity;
import vn.tordavio.wifilist.ui.views.OsminoNetworkListView;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void startsWithToolbarListAndService() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
		OsminoNetworkListView list = (OsminoNetworkListView) activity.findViewById(R.id.list_networks);
		assertSame(activity.findViewById(R.id.tv_no_data), list.getEmptyView());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OsminoWifiService.class.getName(), service.getComponent().getClassName());
	}
}
