/*
 * Produces MapSquare arrays for a set of square keys, in three ways. It can read them from
 * GeoCacheStore (JSON in the "square" column), build them from WifiSpotStore rows (the "SQUARE"
 * and "SPOTS" columns), or fetch them from the server in batches. On the fetch path each returned
 * message is also written into GeoCacheStore before it is turned into a MapSquare. The methods
 * return an empty array instead of null when a lookup fails.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.cache.GeoCacheStore;
import vn.tordavio.wifilist.cache.WifiSpotStore;
import vn.tordavio.wifilist.data.network.MapSquare;
import vn.tordavio.wifilist.data.network.MessageFactory;
import vn.tordavio.wifilist.service.monitor.ApiClient;

public class ReviewLoader {
	
	private Context context;
	
	public ReviewLoader(Context context) {
		this.context = context.getApplicationContext(); 
	}
	
	public MapSquare[] loadSquares(HashSet hashSquares, int nZoomLevel) {
		Cursor cursorSquares = null;

		GeoCacheStore store = GeoCacheStore.getInstance(context);

		MapSquare[] squares = null;

		try {
			cursorSquares = store.querySquares(hashSquares, nZoomLevel);

			if (cursorSquares != null) {
				// The array is sized from the row count before parsing, so an empty cursor yields
				// a zero-length array.
				squares = new MapSquare[cursorSquares.getCount()];

				if (cursorSquares.moveToFirst()) {
					int index = 0;
					int squareColIndex = cursorSquares
							.getColumnIndex("square");

					do {
						JSONObject object = new JSONObject(cursorSquares
								.getString(squareColIndex));
						squares[index++] = new MapSquare(object);

					} while (cursorSquares.moveToNext());
				}
				cursorSquares.close();
			} else {
				squares = new MapSquare[0];
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (cursorSquares != null) {
				cursorSquares.close();
			}
			squares = new MapSquare[0];
		}

		return squares;
	}
	
	public MapSquare[] loadSquaresWithSpots(HashSet hashSquares) {
		Cursor cursorSquares = null;

		WifiSpotStore store = WifiSpotStore.getInstance(context);

		MapSquare[] squares = null;

		try {
			cursorSquares = store.querySquares(hashSquares);

			if (cursorSquares != null) {
				squares = new MapSquare[cursorSquares.getCount()];

				// Same flow as loadSquares, but each square is built from two raw column strings
				// without JSON parsing here.
				if (cursorSquares.moveToFirst()) {
					int index = 0;
					int squareColIndex = cursorSquares
							.getColumnIndex("SQUARE");
					int spotsColIndex = cursorSquares
							.getColumnIndex("SPOTS");

					do {
						squares[index++] = new MapSquare(cursorSquares.getString(squareColIndex), cursorSquares.getString(spotsColIndex));
					} while (cursorSquares.moveToNext());
				}
				cursorSquares.close();
			} else {
				squares = new MapSquare[0];
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			if (cursorSquares != null) {
				cursorSquares.close();
			}
			squares = new MapSquare[0];
		}

		return squares;
	}
	
	public MapSquare[] fetchSquares(HashSet hashSquares, int nZoomLevel) {
		JSONObject[] batches = MessageFactory.buildMapGetBatches(hashSquares, nZoomLevel);
		HashSet squares = new HashSet();
		
		String responseContent = null;
		String[] responseContentBatches = ApiClient.postBatch(batches);
		// A null result from postBatch gives an empty array.
		if (responseContentBatches != null) {
			try {
				
				for (String responseBatch : responseContentBatches) {
					// Null or empty batch responses are skipped, so one failed batch does not stop
					// the others.
					if(responseBatch != null && !responseBatch.isEmpty()) {
						responseContent = responseBatch;
						JSONObject response = new JSONObject(responseContent);
					
						squares.addAll(parseMessages(response));
					}
				}
				// A JSONException in one batch ends the loop; squares from earlier batches are
				// still returned below. The HashSet drops duplicates only as far as MapSquare's
				// equals and hashCode treat them as equal.
				return (MapSquare[]) squares.toArray(new MapSquare[squares.size()]); 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return (MapSquare[]) squares.toArray(new MapSquare[squares.size()]);
	}
	
	private HashSet parseMessages(JSONObject response) {
		HashSet hashSet = new HashSet();
		
		try {
			JSONArray messages = response.optJSONArray("messages");
			
			if (null != messages) {		
				for (int i = 0; i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					
					String square = message.getString("square");
					// The flag word is reduced to a SendMode, and its ordinal is what gets stored.
					// Reordering the SendMode constants therefore changes what these stored values
					// mean.
					SendMode sendMode = SendMode.fromFlags(message
							.getInt("flags"));

					
					String data = message.toString();

					// Each message is cached before its MapSquare is built. If a later message
					// fails, the ones before it stay cached and are still returned.
					GeoCacheStore.getInstance(context).putSquare(square,
							data, sendMode.ordinal());
					
					MapSquare mapSquare = new MapSquare(message);
					
					hashSet.add(mapSquare);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return hashSet;
	}
	
}
