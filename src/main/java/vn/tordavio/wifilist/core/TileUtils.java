package vn.tordavio.wifilist.core;

import java.util.HashSet;

public class TileUtils {
	
	/**
	 * Maps longitude -180..180 onto 0..2^32. The cast applies to the product, and the division by
	 * 360 is then integer. Example: 0 gives 180*2^32/360 = 2^31.
	 */
	public static long lonToX(double lon) {
		return (long) ((lon + 180.0) * (4294967296.0d)) / 360;
	}

	public static long latToY(double lat) {
		// Maps latitude 90..-90 onto 0..2^31, so Y grows southward. Example: 0 gives 90*2^31/180 =
		// 2^30.
		return (long) ((90.0 - lat) * (2147483648.0d)) / 180;
	}
	
	/**
	 * The tile index keeps the top zoom-1 bits, via a shift of 33-zoom. At zoom 10, longitude 0
	 * gives 2^31>>23 = 256 of 512 columns. Longitudes from 180 up and below -180 are wrapped first.
	 */
	public static long lonToTile(double lon, int zoom) {
		double plon = lon;
		if(plon >= 180.0) {
			plon -= 360.0;
		} else if(plon < -180.0) {
			plon += 360.0;
		}
		return (lonToX(plon) >> (32 - (zoom + 2 - 3)));
	}

	public static long latToTile(double lat, int zoom) {
		return (latToY(lat) >> (32 - (zoom + 2 - 3)));
	}
	
	/**
	 * Converts meters to degrees: 1000 m is about 0.009° of latitude, and longitude is widened by
	 * 1/cos(latitude).
	 */
	public static HashSet getNearestSquares(double dLatCenter, double dLonCenter, int nMeters, int nZoomLevel) {
		// 40030.17 km is the Earth's circumference
		float fLngDlt = (float) (1 * (float) nMeters / 1000.0f * 360.0f / (40030.173592041145 * Math.abs(Math.cos(Math.toRadians(dLatCenter)))));
		float fLatDlt = (float) (1 * (float) nMeters / 1000.0f * 360.0f / 40030.173592041145);
		
		HashSet ret = TileUtils.getSquaresInBox(dLonCenter + fLngDlt, dLatCenter + fLatDlt,
				dLonCenter - fLngDlt, dLatCenter - fLatDlt, nZoomLevel);
		
		if (AppConfig.debugMode) {
			AppLog.debug("getNearestSquares fLngDlt = " + fLngDlt + " fLatDlt = " + fLatDlt + " set size = " + ret.size());
		}
		
		return ret;
	}

	/**
	 * (x1,y1) is the east-north corner and (x2,y2) the west-south one. Keys are "zoom:x:y".
	 */
	public static HashSet getSquaresInBox(double x1, double y1, double x2,
			double y2, int zoomLevel) {
		AppLog.debug("Buratino enter: x1:" + x1 + " y1:" + y1 + " x2:" + x2
				+ " y2:" + y2 + " on zoom:" + zoomLevel);
		HashSet ret = new HashSet();
		long nX1 = TileUtils.lonToTile(x1, zoomLevel);
		long nY1 = TileUtils.latToTile(y1, zoomLevel);
		long nX2 = TileUtils.lonToTile(x2, zoomLevel);
		long nY2 = TileUtils.latToTile(y2, zoomLevel);

		AppLog.debug("nX1 = " + nX1);
		AppLog.debug("nX2 = " + nX2);
		AppLog.debug("nY1 = " + nY1);
		AppLog.debug("nY2 = " + nY2);

		if(nX2 <= nX1) {
			for(long i = nX2; i <= nX1; i += 1) {
				for(long j = nY1; j <= nY2; j += 1) {
					ret.add(String.valueOf(zoomLevel) + ":" + i+ ":" + j );
				}
			}
		}
		else {
			// box crosses the antimeridian: take both sides
			long nStartX = (1 << (zoomLevel + 2 - 3)) - 1;
			// An east edge past 180 wraps to a low column, a west edge below -180 to a high one.
			// Columns then run from nX2 to the last one, 2^(zoom-1)-1, and again from 0 to nX1.
			for(long i = nX2; i <= nStartX; i += 1) {
				for(long j = nY1; j <= nY2; j += 1) {
					ret.add(String.valueOf(zoomLevel) + ":" + i+ ":" + j );
				}
			}
			
			for(long i = 0; i <= nX1; i += 1) {
				for(long j = nY1; j <= nY2; j += 1) {
					ret.add(String.valueOf(zoomLevel) + ":" + i+ ":" + j );
				}
			}
		}
		AppLog.debug("buratino count = " + ret.size());
		return ret;
	}

}
