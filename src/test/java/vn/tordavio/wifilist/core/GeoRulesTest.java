/*
 * Unit checks for the geographic helpers: SendMode flag decoding, tile keys around the
 * antimeridian and near a point, MapPoint parsing from JSON, distance text, and the heading
 * averager. Two helpers build the expected tile-key sets and the Location objects, and each test
 * uses only fresh objects.
 */
package vn.tordavio.wifilist.core;

import static org.junit.Assert.*;

import android.location.Location;

import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.data.network.PointType;

public class GeoRulesTest extends AppTest {
	/**
	 * Builds "zoom:x:y" keys for every listed column across rows y1 to y2 inclusive, the shape
	 * getSquaresInBox is expected to return.
	 */
	private static HashSet<String> tiles(int zoom, long[] xs, long y1, long y2) {
		HashSet<String> set = new HashSet<>();
		for (long x : xs)
			for (long y = y1; y <= y2; y++)
				set.add(zoom + ":" + x + ":" + y);
		return set;
	}

	private static Location at(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void sendModeFlags() {
		// Only the combinations shown are pinned: 8 or 16 alone still give SM_ALL, while 8|16
		// gives SM_GREEN.
		assertEquals(SendMode.SM_ALL, SendMode.fromFlags(1 | 4 | 8 | 16));
		assertEquals(SendMode.SM_REV, SendMode.fromFlags(4 | 8 | 16));
		assertEquals(SendMode.SM_GREEN, SendMode.fromFlags(8 | 16));
		assertEquals(SendMode.SM_ALL, SendMode.fromFlags(8));
		assertEquals(SendMode.SM_ALL, SendMode.fromFlags(16));
	}

	@Test
	public void squaresInBoxWrapAtAntimeridian() {
		// Rows grow southward, so latitude 10 gives a smaller row than latitude 9.
		long y1 = TileUtils.latToTile(10, 10), y2 = TileUtils.latToTile(9, 10);
		assertTrue(y1 < y2);
		// A box from longitude 180.5 to 179.5 straddles the antimeridian and must yield only
		// columns 511 and 0, not a span across the map; the box at 9.5 to 10.5 is the ordinary
		// case.
		assertEquals(tiles(10, new long[] {511, 0}, y1, y2), TileUtils.getSquaresInBox(180.5, 10, 179.5, 9, 10));
		assertEquals(tiles(10, new long[] {269, 270}, y1, y2), TileUtils.getSquaresInBox(10.5, 10, 9.5, 9, 10));
		assertEquals(tiles(10, new long[] {511, 0}, y1, y2), TileUtils.getSquaresInBox(-179.5, 10, -180.5, 9, 10));
		assertEquals(TileUtils.lonToTile(-180.0, 10), TileUtils.lonToTile(180.0, 10));
	}

	@Test
	public void nearestSquaresContainOwnTile() {
		String own = "12:" + TileUtils.lonToTile(2.35, 12) + ":" + TileUtils.latToTile(48.85, 12);
		assertTrue(TileUtils.getNearestSquares(48.85, 2.35, 500, 12).contains(own));
	}

	@Test
	public void mapPointJsonClamps() throws Exception {
		// Strength 4 becomes 3, priority -1 becomes 0 and t 'b' selects PT_BULK; c shows strength
		// 0 becoming 3 and priority 4 becoming 0.
		MapPoint a = new MapPoint(new JSONObject("{x:1,y:2,t:'b',r:4,p:-1,n:'a'}"));
		MapPoint b = new MapPoint(new JSONObject("{x:1,y:2,t:'x',r:1,p:3,n:'b',id:{ssid:'s',bssid:'bb'}}"));
		MapPoint c = new MapPoint(new JSONObject("{r:0,p:4}"));
		assertEquals(3, a.strength);
		assertEquals(0, a.priority);
		assertEquals(PointType.PT_BULK, a.pointType);
		assertEquals(1, b.strength);
		assertEquals(3, b.priority);
		assertEquals(PointType.PT_NETWORK, b.pointType);
		assertEquals("s:bb", b.getKey());
		assertEquals(3, c.strength);
		assertEquals(0, c.priority);
	}

	@Test
	public void updateDistanceTextAndBearing() throws Exception {
		MapPoint p = new MapPoint(new JSONObject("{x:0,y:0}"));
		// At the equator 0.0014° of longitude is about 156 m, shown as "160 m"; 0.0122° is about
		// 1357 m, shown as "1.4 km".
		Location near = at(0, 0.0014);
		assertTrue(p.updateDistance(near, 0));
		assertEquals("160 m", p.shortDistance);
		// Repeating the same location returns false with second argument 0 or 2, but true with 4.
		assertFalse(p.updateDistance(near, 0));
		assertFalse(p.updateDistance(near, 2));
		assertTrue(p.updateDistance(near, 4));
		assertTrue(p.updateDistance(at(0, 0.0122), 4));
		assertEquals("1.4 km", p.shortDistance);
	}

	@Test
	public void headingAverageWrapsAndUsesLastTwenty() {
		HeadingAverager h = new HeadingAverager();
		h.addHeading(350);
		// 350° and 10° average to 0°, not 180°, so headings are averaged as angles on a circle.
		assertEquals(0, h.addHeading(10), 1e-9);

		h = new HeadingAverager();
		h.addHeading(0);
		double avg = 0;
		for (int i = 0; i < 20; i++)
			avg = h.addHeading(90);
		// Exactly 90 after twenty 90s means the first heading of 0 has left the window.
		assertEquals(90, avg, 1e-9);
	}
}
