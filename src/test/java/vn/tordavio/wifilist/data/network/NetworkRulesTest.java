/*
 * Unit checks for WifiNetworkRecord and its neighbours: how connect attempts, types, merges and
 * JSON geo fields update a record, how a record becomes a WifiConfiguration and a rank, which
 * icons and texts NetworkIcons picks, how NetworkManager and the list comparators order entries,
 * and how ItemFactory, MapReview and MessageFactory read and build bundles and messages. Records
 * come from scanned(), which fills in a ScanResult, or from the plain and JSON constructors.
 */
package vn.tordavio.wifilist.data.network;

import static org.junit.Assert.*;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.tordavio.wifilist.AppTest;
import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.service.NetworkStatus;
import vn.tordavio.wifilist.ui.views.NearbyComparator;
import vn.tordavio.wifilist.ui.views.VisibleComparator;

public class NetworkRulesTest extends AppTest {
	/**
	 * Sixty-four hex digits, upper case at the end, used as a WPA key that must go through
	 * unquoted.
	 */
	private static final String HEX64 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789ABCDEF";

	private static WifiNetworkRecord scanned(String ssid, String caps, int level) {
		ScanResult sr = new ScanResult();
		sr.SSID = ssid;
		// The BSSID ends in the SSID length, so SSIDs of equal length, such as weak1 and weak2,
		// share a BSSID and differ only by SSID.
		sr.BSSID = "AA:BB:CC:00:00:0" + ssid.length();
		sr.capabilities = caps;
		sr.level = level;
		sr.frequency = 2412;
		return new WifiNetworkRecord(sr);
	}

	private static int check(WifiNetworkRecord n) throws Exception {
		return new JSONObject(n.toJsonString()).optInt("check");
	}

	@Test
	public void checkAndTypeApplyOnlyNewerAndKeepFailedPassword() throws Exception {
		WifiNetworkRecord n = new WifiNetworkRecord("home", "aa");
		n.recordConnectAttempt(1, 10);
		n.recordConnectAttempt(3, 20);
		// The attempt with 2 at time 30 leaves check at 3 although it is the newest.
		n.recordConnectAttempt(2, 30);
		assertEquals(3, check(n));
		assertEquals(0, n.getPriority());
		assertTrue(n.toDebugString().contains("check: 3(1)"));
		n.setPasswordCandidate("pw", true);
		// After setPasswordCandidate with true, an attempt with 3 drops the candidate.
		n.recordConnectAttempt(3, 40);
		assertFalse(n.hasPasswordCandidate());
		// Time 15 is older than the latest attempt at 40, so it changes nothing; the same result
		// at 50 marks the record checked.
		n.recordConnectAttempt(1, 15);
		assertFalse(n.isChecked());
		n.recordConnectAttempt(1, 50);
		assertTrue(n.isChecked());
		assertEquals(1, n.getPriority());
		assertTrue(n.toDebugString().contains("check: 1(0)"));

		// Types follow the same rule: an equal timestamp of 100 keeps 2, and only the strictly
		// newer 101 lets 3 in.
		n.setType(2, 100);
		n.setType(3, 100);
		assertEquals(2, n.getType());
		n.setType(3, 101);
		assertEquals(3, n.getType());
	}

	@Test
	public void mergeTakesNewerLevelChangedPasswordAndGeoOnlyWhenAsked() throws Exception {
		WifiNetworkRecord seen = scanned("home", "[ESS]", -60);
		WifiNetworkRecord stale = new WifiNetworkRecord("home", seen.getBssid());
		// Merging a record with no level into a scanned one keeps -60, and merging the other way
		// copies -60 across.
		seen.mergeFrom(stale, true);
		assertEquals(-60, seen.getSysLevel());
		stale.mergeFrom(seen, true);
		assertEquals(-60, stale.getSysLevel());

		WifiNetworkRecord n = WifiNetworkRecord.fromJson("{ssid:'s',bssid:'b',pass:'old'}", false, false, false, 0, 0, 0, 0);
		WifiNetworkRecord other = WifiNetworkRecord.fromJson(
				"{ssid:'s',bssid:'b',pass:'new',x:1,y:2,acc:10,level:-50,geots:5}", false, false, false, 0, 0, 0, 0);
		// The changed password, 'old' to 'new', flags the record for update while false keeps the
		// geo fields out; a repeat merge with nothing new leaves the cleared flag alone.
		n.mergeFrom(other, false);
		assertTrue(n.needsUpdate());
		assertFalse(n.isGeoPresent());
		n.setNeedsUpdate(false);
		n.mergeFrom(other, false);
		assertFalse(n.needsUpdate());
		n.mergeFrom(other, true);
		assertTrue(n.isGeoPresent());
	}

	@Test
	public void wifiConfigurationKeys() {
		WifiNetworkRecord wep = scanned("w", "[WEP]", -50);
		// Each row is a candidate and the expected wepKeys[0]: the 10-digit hex key goes in bare,
		// while a non-hex character or 12 hex digits get wrapped in quotes.
		String[][] wepKeys = {{"01234abcde", "01234abcde"}, {"01234abcdz", "\"01234abcdz\""}, {"0123456789ab", "\"0123456789ab\""}};
		for (String[] k : wepKeys) {
			wep.setPasswordCandidate(k[0], false);
			assertEquals(k[1], wep.toWifiConfiguration().wepKeys[0]);
		}

		WifiNetworkRecord wpa = scanned("p", "[WPA2-PSK-CCMP][ESS]", -50);
		wpa.setPasswordCandidate("stored", false);
		wpa.applyCandidate();
		// The candidate overrides the applied "stored" password; bit 1 of allowedKeyManagement is
		// KeyMgmt.WPA_PSK, and clearing the candidate falls back to the stored password, now
		// quoted.
		wpa.setPasswordCandidate(HEX64, false);
		WifiConfiguration c = wpa.toWifiConfiguration();
		assertTrue(c.allowedKeyManagement.get(1));
		assertEquals(HEX64, c.preSharedKey);
		wpa.clearCandidate();
		assertEquals("\"stored\"", wpa.toWifiConfiguration().preSharedKey);

		c = scanned("o", "[ESS]", -50).toWifiConfiguration();
		// An open network uses KeyMgmt.NONE, bit 0, and has no pre-shared key.
		assertTrue(c.allowedKeyManagement.get(0));
		assertNull(c.preSharedKey);
	}

	@Test
	public void rankDigits() {
		WifiNetworkRecord n = scanned("r", "[WPA2-PSK-CCMP][ESS]", -65);
		// Only the changes are pinned: from 1913 for the fresh scan, a result of 1 with type 3
		// gives 923, level 0 gives 929, and at -120 with the last update 15 minutes back the
		// rebuilt record ranks 520.
		assertEquals(1913, n.getRank());
		n.recordConnectAttempt(1, 1);
		n.setType(3, Long.MAX_VALUE);
		assertEquals(923, n.getRank());
		n.setSysLevel(0);
		assertEquals(929, n.getRank());
		n.setSysLevel(-120);
		Bundle b = n.toBundle();
		b.putLong("nLastTimeUpdated", System.currentTimeMillis() - 15 * 60000);
		assertEquals(520, new WifiNetworkRecord(b).getRank());
	}

	@Test
	public void fromJsonDropsGeoWithoutTimestamp() throws Exception {
		WifiNetworkRecord n = WifiNetworkRecord.fromJson("{ssid:'s',bssid:'b',x:1,y:2,acc:10,level:-50}", false, false, false, 0, 0, 0, 0);
		assertFalse(n.isGeoPresent());
		assertFalse(new JSONObject(n.toJsonString()).has("x"));
	}

	@Test
	public void signalIconPrecedence() {
		NetworkStatus on = NetworkStatus.NS_CONNECTED, off = NetworkStatus.NS_NOT_CONNECTED;
		// Connected is green; otherwise, for the value 1, the fifth argument gives green, the
		// fourth alone orange and neither red, while 3 with the fifth set gives orange and 0 gives
		// gray.
		assertEquals(R.drawable.icon_wifisignal_green, NetworkIcons.getSignalIcon(on, -50, 1, true, false));
		assertEquals(R.drawable.icon_wifisignal_orange, NetworkIcons.getSignalIcon(off, -50, 3, false, true));
		assertEquals(R.drawable.icon_wifisignal_orange, NetworkIcons.getSignalIcon(off, -50, 1, true, false));
		assertEquals(R.drawable.icon_wifisignal_red, NetworkIcons.getSignalIcon(off, -50, 1, false, false));
		assertEquals(R.drawable.icon_wifisignal_green, NetworkIcons.getSignalIcon(off, -50, 1, false, true));
		assertEquals(R.drawable.icon_wifisignal_gray, NetworkIcons.getSignalIcon(off, -50, 0, false, false));
	}

	@Test
	public void strengthIconBoundsAreStrict() {
		WifiNetwork w = new WifiNetwork(new WifiNetworkRecord("a", "b"));
		// -70, -80 and -90 each sit on a boundary and get the lower icon, so a level must be
		// strictly above a bound to reach the icon over it.
		int[][] cases = {{-69, R.drawable.icon_strength_3}, {-70, R.drawable.icon_strength_2},
				{-80, R.drawable.icon_strength_1}, {-90, R.drawable.icon_strength_null}};
		for (int[] c : cases) {
			w.setStrength(c[0]);
			assertEquals("level " + c[0], c[1], NetworkIcons.getStrengthIcon(w));
		}
	}

	@Test
	public void statusText() {
		NetworkStatus off = NetworkStatus.NS_NOT_CONNECTED;
		// Among the not-connected rows, values 0, 2 and 3 each have their own text, and for 1 the
		// two flags pick have-password, checking-password or the connect prompt.
		assertEquals(R.string.networks_item_connected, NetworkIcons.getStatusTextId(NetworkStatus.NS_CONNECTED, 1, false, false));
		assertEquals(R.string.networks_item_connecting, NetworkIcons.getStatusTextId(NetworkStatus.NS_CONNECTING, 0, false, false));
		assertEquals(R.string.networks_item_open_unknown, NetworkIcons.getStatusTextId(off, 0, false, false));
		assertEquals(R.string.networks_item_private_have_password, NetworkIcons.getStatusTextId(off, 1, true, true));
		assertEquals(R.string.networks_item_private_checking_password, NetworkIcons.getStatusTextId(off, 1, false, true));
		assertEquals(R.string.popup_connect, NetworkIcons.getStatusTextId(off, 1, false, false));
		assertEquals(R.string.networks_item_open, NetworkIcons.getStatusTextId(off, 2, false, false));
		assertEquals(R.string.networks_item_open_commercial, NetworkIcons.getStatusTextId(off, 3, false, false));
	}

	@Test
	public void visibleNetworksKeepEqualLevelsStrongestFirst() {
		HashSet<WifiNetworkRecord> set = new HashSet<>();
		set.add(scanned("weak1", "[ESS]", -70));
		set.add(scanned("strong", "[ESS]", -40));
		// weak1 and weak2 share a BSSID and a level, yet all three must come back, strongest
		// first.
		set.add(scanned("weak2", "[ESS]", -70));
		NetworkManager manager = NetworkManager.getInstance(RuntimeEnvironment.getApplication());
		manager.updateNetworks(set);
		List<WifiNetworkRecord> visible = manager.getVisibleNetworks();
		assertEquals(3, visible.size());
		assertEquals("strong", visible.get(0).getSsid());
		assertEquals(-70, visible.get(2).getSysLevel());
		assertNotEquals(visible.get(1).getSsid(), visible.get(2).getSsid());
	}

	@Test
	public void listComparatorsOrderAndKeepTies() throws Exception {
		WifiNetwork a = new WifiNetwork(scanned("a", "[ESS]", -40));
		WifiNetwork b = new WifiNetwork(scanned("bb", "[ESS]", -40));
		WifiNetwork connected = new WifiNetwork(scanned("ccc", "[ESS]", -80));
		connected.setStatus(NetworkStatus.NS_CONNECTED);
		// A TreeSet drops any element its comparator calls equal, so keeping both a and b, tied at
		// -40, shows the tie is broken; the connected row leads despite its -80.
		TreeSet<WifiNetwork> rows = new TreeSet<>(new VisibleComparator(null));
		rows.addAll(Arrays.asList(b, a, connected));
		assertEquals(Arrays.asList(connected, a, b), new ArrayList<>(rows));

		MapPoint far = new MapPoint(new JSONObject("{n:'far',id:{ssid:'far',bssid:'1'}}"));
		MapPoint near1 = new MapPoint(new JSONObject("{n:'n1',id:{ssid:'n1',bssid:'2'}}"));
		MapPoint near2 = new MapPoint(new JSONObject("{n:'n2',id:{ssid:'n2',bssid:'3'}}"));
		far.distance = 250;
		// 100.2 and 100.7 must stay two entries, in that order, inside the TreeSet.
		near1.distance = 100.2f;
		near2.distance = 100.7f;
		TreeSet<MapPoint> points = new TreeSet<>(new NearbyComparator(null));
		points.addAll(Arrays.asList(far, near2, near1));
		assertEquals(Arrays.asList(near1, near2, far), new ArrayList<>(points));
	}

	@Test
	public void itemFactoryPicksClassByType() throws Exception {
		// The class is chosen from the bundle alone; MapPoint keys are ssid:bssid, and MapReview
		// keys add _ and the author.
		assertTrue(ItemFactory.create(new WifiNetwork(new WifiNetworkRecord("a", "b")).toBundle()) instanceof WifiNetwork);
		Bundle point = new MapPoint(new JSONObject("{x:1,y:2,n:'c',id:{ssid:'c',bssid:'d'}}")).toBundle();
		assertEquals("c:d", ((MapPoint) ItemFactory.create(point)).getKey());
		Bundle review = new MapReview(new JSONObject("{point:{ssid:'c',bssid:'d'},author:7}")).toBundle();
		assertEquals("c:d_7", ((MapReview) ItemFactory.create(review)).getKey());
		Bundle unknown = new Bundle();
		// 203 is a type value the factory does not handle, so it returns null.
		unknown.putInt("i_eType", 203);
		assertNull(ItemFactory.create(unknown));
	}

	@Test
	public void reviewWithFourFilesKeepsThreeAndReadsOn() throws Exception {
		// Only three of the four files are kept, and the author after the list is still read into
		// the key.
		MapReview review = new MapReview(new JSONObject("{point:{ssid:'c',bssid:'d'},files:[{key:'a'},{key:'b'},{key:'c'},{key:'d'}],author:7}"));
		assertEquals(3, review.getFileCount());
		assertEquals("c:d_7", review.getKey());
	}

	@Test
	public void mapGetBatchesOfFifty() throws Exception {
		HashSet<String> keys = new HashSet<>();
		for (int i = 0; i < 120; i++)
			keys.add("10:" + i + ":1");
		// 120 keys split into batches of 50, 50 and 20, each one "map get" message; with the sizes
		// summing to 120, the union check shows no key is lost or repeated.
		JSONObject[] batches = MessageFactory.buildMapGetBatches(keys, 3);
		assertEquals(3, batches.length);
		int[] sizes = {50, 50, 20};
		HashSet<String> seen = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			JSONArray msgs = batches[i].getJSONArray("messages");
			assertEquals(1, msgs.length());
			assertEquals("map get", msgs.getJSONObject(0).getString("a"));
			JSONArray squares = msgs.getJSONObject(0).getJSONArray("squares");
			assertEquals(sizes[i], squares.length());
			for (int j = 0; j < squares.length(); j++)
				seen.add(squares.getString(j));
		}
		assertEquals(keys, seen);
	}

	@Test
	public void extractUid() {
		// The uid is read only from the nested client object; an empty one gives null, as does a
		// uid at top level.
		assertEquals("u1", MessageFactory.extractUid("{client:{uid:'u1'}}"));
		assertNull(MessageFactory.extractUid("{client:{uid:''}}"));
		assertNull(MessageFactory.extractUid("{uid:'u1'}"));
	}
}
