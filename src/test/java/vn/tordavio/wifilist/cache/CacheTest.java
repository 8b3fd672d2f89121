/*
 * Checks the app's SQLite caches as the jobs use them, each through its singleton on the test
 * application's context. It covers network records and their pending-update flags, the app's own
 * network list, hotspot counts, geo squares, and reviews read from a row written straight into the
 * database file. It also covers the eject receiver on reopen, placing the cache on the card when
 * internal storage runs low, and the size limits of the network and square caches.
 */
package vn.tordavio.wifilist.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.Device;
import vn.tordavio.wifilist.core.ReviewCache;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

/**
 * The caches on SQLite, as the jobs use them.
 */
public class CacheTest extends AppTest {
	/**
	 * One BSSID for every record here; the trim test's thousand records differ only by SSID.
	 */
	static final String CAFE = "02:00:00:00:00:c1";

	@Test
	public void cachesKeepTheirRows() {
		Context context = Device.context();
		WifiNetworkRecord cafe = new WifiNetworkRecord(Device.network("Cafe", CAFE, "[ESS]", -50));

		NetworkCache networks = NetworkCache.getInstance(context);
		assertTrue(networks.save(cafe));
		assertEquals(cafe.getKey(), networks.findByKey(cafe.getKey()).getKey());
		// A freshly saved record stays pending until its flag is cleared.
		assertEquals(1, networks.getPendingUpdates().size());
		networks.clearUpdateFlags();
		assertTrue(networks.getPendingUpdates().isEmpty());

		// The app's own configured networks match whatever the BSSID.
		WifiNetworkStore own = WifiNetworkStore.getInstance(context);
		own.addNetwork(cafe);
		assertTrue(own.hasNetwork(new WifiNetworkRecord("Cafe", "02:00:00:00:99:99")));
		own.removeNetwork(cafe);
		assertFalse(own.hasNetwork(cafe));

		HotspotCounter counter = HotspotCounter.getInstance(context);
		counter.saveCounts(5, 2);
		counter.incrementConnected();
		// saveCounts(5, 2) then one increment: the second count goes from 2 to 3, the first stays
		// 5.
		assertEquals(3, counter.getCounts()[1]);
		assertEquals(5, counter.getCounts()[0]);

		GeoCacheStore squares = GeoCacheStore.getInstance(context);
		squares.putSquare("20:1:2", "{\"square\":\"20:1:2\",\"points\":[]}", 0);
		// The square put with 0 as its last argument is found when queried with 0 and not with 1.
		assertEquals(1, count(squares.querySquares(new HashSet<Object>(Collections.singleton("20:1:2")), 0)));
		assertEquals(0, count(squares.querySquares(new HashSet<Object>(Collections.singleton("20:1:2")), 1)));

		// The review is null before the row exists and found after the direct insert, so the
		// earlier miss was not remembered.
		assertNull(ReviewCache.getInstance(context).getReview(cafe.getKey()));
		SQLiteDatabase reviews = context.openOrCreateDatabase("osmino_wifi_myreview_cache.db", 0, null);
		reviews.execSQL("INSERT INTO table_review_cache (id, net_id, data) VALUES (?, ?, ?)", new Object[] {
				"0:" + cafe.getKey(), cafe.getKey(), "{\"point\":{\"ssid\":\"Cafe\",\"bssid\":\"" + CAFE + "\"},\"text\":\" Good \"}"});
		reviews.close();
		assertNotNull(ReviewCache.getInstance(context).getReview(cafe.getKey()));
	}

	@Test
	public void cacheOpenedAgainListensForTheCardAgain() {
		NetworkCache networks = NetworkCache.getInstance(Device.context());
		Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard"));
		// Equal receiver counts for a card eject before close and after reopen mean reopening
		// neither drops that receiver nor adds a second.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(eject).size();
		networks.close();
		networks.open();
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(eject).size());
	}

	@Test
	public void roomyCardHoldsTheCacheWhenInternalStorageIsLow() {
		Context context = Device.context();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only 10 of the data partition's 100 blocks are free and the card is mounted, so the geo
		// cache database is created under the card's app data directory.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		GeoCacheStore.getInstance(context).putSquare("20:1:2", "{}", 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/databases/osmino_wifi_geo_cache.db").exists());
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void networkCacheTrimsPastAThousandRowsButKeepsOwnOnes() {
		NetworkCache networks = NetworkCache.getInstance(Device.context());
		// This JSON-built record is the own one the trim must keep; the 1000 saves after it make
		// 1001 rows.
		WifiNetworkRecord own = WifiNetworkRecord.fromJson("{\"ssid\":\"Mine\",\"bssid\":\"" + CAFE + "\"}", false, true, false, 0, 0, 0, 0);
		networks.save(own);
		for (int i = 0; i < 1000; i++)
			networks.save(new WifiNetworkRecord("Net" + i, CAFE));

		networks.trimOldEntries();

		// The trim removes 300 of the 1001 rows and leaves 701 with the own one among them. A
		// second trim finds no more than a thousand rows and removes none.
		assertEquals(701, networks.count());
		assertNotNull(networks.findByKey(own.getKey()));
		networks.trimOldEntries();
		assertEquals(701, networks.count());
	}

	@Test
	public void geoCachePrunesOldSquaresThenTheOldestPastAThousand() {
		Context context = Device.context();
		GeoCacheStore squares = GeoCacheStore.getInstance(context);
		// 1002 squares; two of them are then backdated by SQL on the same database file.
		for (int i = 0; i < 1002; i++)
			squares.putSquare("20:" + i + ":0", "{}", 0);
		SQLiteDatabase db = context.openOrCreateDatabase("osmino_wifi_geo_cache.db", 0, null);
		// Three days back, past the two-day cut, so prune removes it outright.
		db.execSQL("UPDATE table_geo_cache SET timestamp = ? WHERE square_id = ?", new Object[] {System.currentTimeMillis() - 3 * 24 * 3600 * 1000L, "20:0:0"});
		db.execSQL("UPDATE table_geo_cache SET timestamp = ? WHERE square_id = ?", new Object[] {System.currentTimeMillis() - 1000L * 3600, "20:1:0"});
		db.close();

		squares.prune();

		// 1001 left after the two-day cut, so the 300 oldest go, the hour-old one first.
		assertEquals(701, squares.count());
		assertEquals(0, count(squares.querySquares(new HashSet<Object>(Collections.singleton("20:1:0")), 0)));
	}
}
