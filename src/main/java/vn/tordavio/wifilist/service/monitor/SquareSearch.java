/*
 * setLocation stores the position and runs updateSquares on the given executor. updateSquares is
 * synchronized, so updates run one at a time. In the online branch it takes the squares within the
 * current radius at zoom 20, then passes the results for all of them, and then for the
 * not-yet-known ones, to handleResults; the offline branch reads squares at the zoom field
 * instead. handleResults adds each point within the radius to a TreeSet ordered by the comparator,
 * trims the set to maxCount and resets the radius. The listener is called last.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.location.Location;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.ReviewLoader;
import vn.tordavio.wifilist.core.TileUtils;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.data.network.MapSquare;

/**
 * Keeps up to maxCount map points near a location by scanning the map squares around it. The
 * search radius starts at 300 m and, once maxCount points are kept, follows the farthest of them.
 */
public class SquareSearch {
    private final int maxCount;
    private ReviewLoader db;
    /**
     * Passed to the square lookup truncated to whole metres, e.g. 312.7 becomes 312. Once the set
     * is full, it takes the first point's distance.
     */
    private float radius = 300f;
    /**
     * Squares still to fetch; knownSquares holds those already requested. Any square that comes
     * back is removed from both sets.
     */
    private HashSet addedSquares;
    private HashSet knownSquares;
    private Location location;
    private SquareListener callback;
    private int zoom;
    private TreeSet nearest;

    private boolean online = true;

    public static SquareSearch create(Context context, int maxCount) {
        return new SquareSearch(context.getApplicationContext(), maxCount);
    }

    private SquareSearch(Context context, int maxCount) {
        this.maxCount = maxCount;
        db = new ReviewLoader(context);
        addedSquares = new HashSet();
        knownSquares = new HashSet();
        nearest = new TreeSet(comparator);
    }

    public void setCallback(SquareListener callback) {
        this.callback = callback;
    }

    /**
     * location is stored now but read only when the task runs, so a second call made before then
     * makes both runs use the newer location.
     */
    public void setLocation(final Location location, Executor executor) {
        this.location = location;
        AppLog.debug("setLocation main");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateSquares();
            }
        });
    }

    synchronized final void updateSquares() {
        AppLog.debug("setLocation thread");
        if (online) {
            HashSet squares = TileUtils.getNearestSquares(location.getLatitude(), location.getLongitude(), (int) radius, 20);
            logSquares("ONLINE: new squares: ", squares);
            // Keeps only squares never requested before, e.g. nearby A and B with A already known
            // leaves just B.
            addedSquares.addAll(squares);
            addedSquares.removeAll(knownSquares);
            MapSquare[] cachedSquares = db.loadSquares(squares, 0);
            handleResults(cachedSquares);
            // Marked known before the fetch, so a square the fetch returns nothing for is skipped
            // by later updates until a result for it arrives.
            knownSquares.addAll(addedSquares);
            cachedSquares = db.fetchSquares(addedSquares, 0);
            handleResults(cachedSquares);
        } else {
            // The offline branch leaves both tracking sets untouched.
            HashSet squares = TileUtils.getNearestSquares(location.getLatitude(), location.getLongitude(), (int) radius, zoom);
            logSquares("OFFLINE: new squares: ", squares);
            MapSquare[] cachedSquares = db.loadSquaresWithSpots(squares);
            handleResults(cachedSquares);
        }
        // Runs on the executor thread inside the lock. setCallback must be called before the first
        // setLocation.
        callback.onUpdated();
    }

    private void handleResults(MapSquare[] cachedSquares) {
        for (MapSquare square : cachedSquares) {
            addedSquares.remove(square.square);
            knownSquares.remove(square.square);
            if (square.pointKeys != null) {
                for (Object key : square.pointKeys) {
                    MapPoint point = (MapPoint) square.pointsByKey.get(key);
                    point.updateDistance(location, 0f);
                    if (point.distance <= radius) {
                        nearest.add(point);
                        AppLog.debug("add to nearest: " + point.distance + "m - " + point);
                    }
                }
            }
            // Trims from the front: with maxCount 5 and 7 points, two pollFirst calls drop the
            // first two.
            while (nearest.size() > maxCount) {
                MapPoint point = (MapPoint) nearest.pollFirst();
                AppLog.debug("remove last: " + point.distance + "m - " + point);
            }
            if (nearest.size() >= maxCount) {
                try {
                    // Once the set is full, narrows radius to the first (farthest) element's
                    // distance, so later squares only add points at most that far away.
                    radius = ((MapPoint) nearest.first()).distance;
                } catch (Exception e) {
                    // With maxCount 0 the set is empty here, so first throws and radius keeps its
                    // value.
                    e.printStackTrace();
                }
            }
        }
    }

    public MapPoint[] getNearest() {
        // Returns a copy in the set's order. Later updates do not change it.
        return (MapPoint[]) nearest.toArray(new MapPoint[nearest.size()]);
    }

    public void logSquares(String prefix, HashSet sq) {
        // Every element is followed by ", ", the last one included. An empty set logs only the
        // prefix and ": ".
        String squares = new String();
        Iterator iter = sq.iterator();
        while (iter.hasNext()) {
            squares = squares + iter.next() + ", ";
        }
        AppLog.debug(prefix + ": " + squares);
    }

    /**
     * Orders by compareByDistance and then by compareByKey, so two points form one entry only when
     * both comparisons are equal. A null side is handled by asking the other point and negating
     * the result.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePoints((MapPoint) lhs, (MapPoint) rhs);
        }

        public int comparePoints(MapPoint sq1, MapPoint sq2) {
            int y = 0;
            if (sq1 != null) y = sq1.compareByDistance(sq2);
            else if (sq2 != null) y = -sq2.compareByDistance(sq1);
            if (y == 0) {
                if (sq1 != null) y = sq1.compareByKey(sq2);
                else if (sq2 != null) y = -sq2.compareByKey(sq1);
            }
            return y;
        }
    };

}
