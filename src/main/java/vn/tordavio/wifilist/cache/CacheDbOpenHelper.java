/*
 * Opens and versions an SQLite cache database whose location is chosen at runtime: in memory, in
 * the app's default database folder, or in a databases folder on external storage when the card is
 * mounted and has room. The constructor computes a placement. open() runs openDatabase() to create
 * or migrate the schema through the subclass hooks, then stores the handle in dbRef for
 * getDatabase(). refresh() closes, recomputes placement and reopens; an SdCardReceiver registered
 * in modes 1 and 3 calls it on media broadcasts after updating sdCardAvailable. The initializing
 * flag rejects reentrant opens and closes while schema callbacks run.
 */
package vn.tordavio.wifilist.cache;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.osmino.lib.utils.time.TimeUtils;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppLog;

public abstract class CacheDbOpenHelper {
	  private final Context context;
	   private final String dbName;
	   private final SQLiteDatabase.CursorFactory factory;
	   private final int version;
	   /**
	    * Requested mode, 0 to 4; updatePlacement() turns it into placement and dbFolder.
	    */
	   private final int placementMode;
	   SdCardReceiver receiver;
	   private AtomicReference<SQLiteDatabase> dbRef = new AtomicReference<SQLiteDatabase>( null );
	   private boolean initializing = false;
	   /**
	    * Starts true so the constructor's first check actually runs; once false,
	    * isExternalStorageUsable() returns false until SdCardReceiver sees a mount.
	    */
	   boolean sdCardAvailable = true;
	   private String dbFolder ="";
	   protected boolean silent = false;
	   /**
	    * Only shown by toString(); opening the database uses dbFolder instead.
	    */
	   private int placement = -1;
	   private long maxAgeMs = DateUtils.DAY_IN_MILLIS; // Default: 1 day
	   private int minFreeMb = 0; // Default: Unlimited
	   
	   public CacheDbOpenHelper( Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version, int dbPlacementMode, int minFreeMb )
	   {
		   if ( version < 1 )
		   {
			   throw new IllegalArgumentException( "Version must be >= 1, was " + version );
		   }
		   this.context = context;
		   // A null name forces mode 0, and mode 0 discards the name, so dbName is null exactly
		   // for the in-memory database.
		   this.placementMode = dbName == null ? 0 : dbPlacementMode;
		   
		   this.dbName = ( this.placementMode == 0 ?  null : dbName );
		   this.factory = factory;
		   this.version = version;
		   this.minFreeMb = minFreeMb;
		   sdCardAvailable = isExternalStorageUsable();
		   updatePlacement();
	   }
	   
	   public int getStatus(){
		   int status = 1;
		   SQLiteDatabase db = dbRef.get();
		   if (db != null && db.isOpen())
			   status = 0;
		   return status;
	   }
	   
	   public SQLiteDatabase getDatabase(){
		   if (!silent) AppLog.debug( "DB = "+toString() );
		   return dbRef.get();
	   }
	   
	   @SuppressLint("NewApi")
	   private long getAvailableSpace() {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			long block=0, size=0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				block = stat.getAvailableBlocksLong();
				size = stat.getBlockSizeLong();
			} else {
				block = stat.getAvailableBlocks();
				size = stat.getBlockSize();
			}
			return block * size;
	   }
	   
	   private boolean hasEnoughSpace() {
		   // With minFreeMb 100 the threshold is 100*2*1048576 = 209,715,200 bytes.
		   return getAvailableSpace() > minFreeMb*2* 1048576;
	   }
	   
	   private boolean isExternalStorageUsable()
	   {
	      if ( sdCardAvailable )
	      {
	        boolean mExternalStorageAvailable = false;
	        String state = Environment.getExternalStorageState();

	        if ( Environment.MEDIA_MOUNTED.equals( state ) )
	        {
	        	try {
		        	File esd =  Environment.getExternalStorageDirectory();
		        	mExternalStorageAvailable = esd.exists() && esd.isDirectory() && esd.getUsableSpace()>minFreeMb*2* 1048576;
	        	} catch (Exception ex) { ex.printStackTrace(); }
	        }
	        
	         return mExternalStorageAvailable;

	      }
	      else
	      {
	         return false;
	      }
	   }
	   
	   
	   /**
	    * Returns <external root>/Android/data/<package>/databases, or an empty string if the root
	    * is missing. If creating it fails, a plain file blocking the package folder is deleted and
	    * creation is retried once.
	    */
	   private String getExternalDbDir() {
			String externalDbDir = "";
			File esd =  Environment.getExternalStorageDirectory();
			if (esd.exists() && esd.isDirectory()) {
				externalDbDir = esd+"/Android/data/"+context.getPackageName()+"/databases";
				if (!ensureDirectory(externalDbDir)) {
					deleteFileAt(esd+"/Android/data/"+context.getPackageName());
					ensureDirectory(externalDbDir);
				}
			}
			return externalDbDir;
	   }
	   
	   private void deleteFileAt(String filepath) {
		   File file = new File(filepath);
		   if (file.exists() && !file.isDirectory()) {
			   if (!silent) AppLog.debug("УДАЛЯЮ ФАЙЛ "+filepath+" Т.К. ДОЛЖНА бЫТЬ ДИРЕКТОРИЯ");
			   file.delete();
		   }
	   }
	   
	   private boolean ensureDirectory(String path) {
		   File file = new File(path);
		   if (!file.exists() || !file.isDirectory()) {
			   file.mkdirs();
			   file.mkdir();
		   }
		   return file.isDirectory();
	   }
	   
	   @Override
	   public String toString() {
	   	super.toString();
	   	String description = "Name="+dbFolder+(dbFolder.length()==0?"":"/") + this.dbName;
	   	description +=  ",DbPlacementMode="+placementMode ;
	   	description +=  ",mDbPlacement="+placement;
	   	description +=  ",IsCardAvailable="+sdCardAvailable ;
	   	return description;
	   }
	   
	   
	   /**
	    * Returns the current handle when it is open and writable; otherwise opens, migrates and
	    * returns a new one, or null if the file cannot be opened.
	    */
	   private SQLiteDatabase openDatabase()
	   {
	      SQLiteDatabase database = dbRef.get();
	      if ( database != null )
	      {
	    	  if (!database.isOpen()) {
	    		  dbRef.set(null); // Хоть бд все равно не открыта и ее не получится закрыть.. лучше все же обнулить
	    	  } else {
	    		  if ( !database.isReadOnly() )
	    		  {
	    			  return database; // Database is already opened pretty much the way we want it
	    		  }
	    	  }
	      }

	      // Schema callbacks run with initializing set, so any path leading back here fails fast
	      // instead of opening a second handle.
	      if ( initializing )
	      {
	         throw new IllegalStateException( "getWritableDatabase called recursively" );
	      }

	      boolean success = false;
	      try
	      {
	         initializing = true;
	         if ( dbName == null )
	         {
	            // Each in-memory database starts at version 0 and goes through onCreate.
	            database = SQLiteDatabase.create( null );
	         }
	         else
	         {
	        	 
	        	 String path = dbFolder+(dbFolder.length()==0?"":"/")+dbName;
	        	 try {
	        		 database = context.openOrCreateDatabase( path, Context.MODE_PRIVATE, factory );
	        		 
	        		 
	        	 } catch (Exception ex) {
	        		 // Building or showing the dialog can itself throw with a non-activity
	        		 // context, hence the separate catch.
	        		 ex.printStackTrace();
	        		 try {
		        		 new AlertDialog.Builder(context)
		                 .setTitle(context.getString(R.string.warning_sd_error_title))
		                 .setMessage(context.getString(R.string.warning_sd_error))
		                 .setPositiveButton(context.getString(android.R.string.ok), null)
		                 .show();
	        		 } catch (Exception e) {e.printStackTrace();}
	        		 return null;
	        	 }
	        	 
	        	 String fpath = database.getPath()+"/"+dbName;
	        	 // Only applies when maxAgeMs is at least a minute; when the timestamp test
	        	 // passes, the file at fpath is deleted and the database is reopened at path.
	        	 if (maxAgeMs >= DateUtils.MINUTE_IN_MILLIS && (TimeUtils.now() - maxAgeMs) < (new File(fpath)).lastModified()) {
	        		 if (!silent) AppLog.verbose("Database "+path+" is too old. Deleting it.");
	        		 database.close();
	        		 (new File(fpath)).delete();
	        		 database = context.openOrCreateDatabase( path, Context.MODE_PRIVATE, factory );
	        	 }
	        	 
	         }

	         // Version 0 means no schema yet. Callbacks and setVersion share one transaction, so a
	         // throwing callback, such as the default onDowngrade, leaves the stored version
	         // unchanged; the exception then propagates after the finally block closes the
	         // database.
	         int version = database.getVersion();
	         if ( version != this.version )
	         {
	            database.beginTransaction();
	            try
	            {
	               if ( version == 0 )
	               {
	                  onCreate( database );
	               }
	               else
	               {
	                  if ( version > this.version )
	                  {
	                     onDowngrade( database, version, this.version );
	                  }
	                  else
	                  {
	                     onUpgrade( database, version, this.version );
	                  }
	               }
	               database.setVersion( this.version );
	               database.setTransactionSuccessful();
	            }
	            finally
	            {
	               database.endTransaction();
	            }
	         }
	         onOpen( database );
	         success = true;
	         return database;
	      }
	      finally
	      {
	         initializing = false;
	         if ( success )
	         {
	            // The old handle in dbRef, for example a read-only one, is closed because open()
	            // overwrites the reference right after this returns.
	            if ( dbRef.get() != null )
	            {
	               try
				  {
					  dbRef.get().close();
				  } catch (Exception ex){}
	            }
	         }
	         else
	         {
	            if ( database != null )
	            {
	               database.close();
	            }
	         }
	      }
	   }
	   
	   /**
	    * Stores even a null result, so a failed open makes getStatus() return 1. With minFreeMb
	    * 100 the size cap is 104,857,600 bytes.
	    */
	   public void open(){
		   SQLiteDatabase database = openDatabase();
		   if (database != null && minFreeMb > 0) {
			   database.setMaximumSize(1048576*minFreeMb);
		   }
		   dbRef.set(database);
	   }
	   
	   /**
	    * Closing first releases the old file before placement may move it between internal and
	    * external storage.
	    */
	   public synchronized void refresh(){
		   closeDatabase();
		   updatePlacement();
		   open();
	   }
	   
	   /**
	    * Mode 3 picks the external folder when the card is usable; otherwise it uses the default
	    * folder, with placement 0 if internal space is short or 3 if not. Mode 1 skips the space
	    * test. Only these two modes set dbFolder and register the receiver.
	    */
	   public synchronized void updatePlacement(){
		   switch (placementMode) {
		   case 0:
			   placement = 1;
			   break;
		   case 1:
			   placement = 2;
			   boolean isAvail = isExternalStorageUsable();
			   placement = isAvail?2:0;
			   dbFolder = (placement==2?getExternalDbDir():"");
			   if (receiver == null) receiver = new SdCardReceiver(this);
			   if (!receiver.registered) receiver.register(context);
			   break;
		   case 2:
			   placement = 3;
			   break;
		   case 3:
			   boolean isCardAvail = isExternalStorageUsable();
			   boolean enoughSpace = hasEnoughSpace();
			   placement = (isCardAvail?2:(!enoughSpace?0:3));
			   dbFolder = (placement==2?getExternalDbDir():"");
			   if (receiver == null) receiver = new SdCardReceiver(this);
			   
			   if (!receiver.registered) receiver.register(context);
			   break;

		  case 4:
			  placement = (hasEnoughSpace()||sdCardAvailable?3:2);
			  break;
		   }
		   
	   }

	   public synchronized void close(){
		   closeDatabase();
		   if(receiver != null) {
			   try {
				   receiver.unregister(context);
			   } catch (Exception ex) {if(!silent) AppLog.error(ex.getMessage());}
		   }   
	   }
		   
	   private void closeDatabase(){
		   // Rejects calls made while openDatabase() runs, such as a schema callback calling
		   // refresh() or close().
		   if ( initializing )
		      {
		         throw new IllegalStateException("Closed during initialization");
		      }

		   SQLiteDatabase database = dbRef.get();
		   if ( database != null && database.isOpen())
		      {
		         database.close();
		         dbRef.set(null);
		      }
	   }

	   public abstract void onCreate(SQLiteDatabase sqLiteDatabase);

	   public abstract void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);

	   public void onOpen(SQLiteDatabase database)
	   {
	   }

	   /**
	    * Throwing inside the migration transaction keeps the stored version unchanged.
	    */
	   public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
	   {
	      throw new SQLiteException("Can't downgrade database from version " +
	            oldVersion + " to " + newVersion);
	   }
}
