/*
 * Saves a chosen subset of the game data to a private app file and reads it back, so that data is
 * available offline. Only the top-level keys in cachedDataNames are kept. One write/read pair goes
 * through ModelObjectManagerJackson and returns a StormHashMap, the other uses org.json; both use
 * the same file, so a write by either replaces what the other wrote. The shared instance is made
 * on first use, and each call looks up the application object under "AppBase" in ConfigManager.
 * Failures are logged and reported as false or null, not thrown.
 */
package com.belratix.base.util;

import android.content.Context;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.ModelObjectManagerJackson;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GameContextOfflineCacheManager
{
    /**
     * One file in the app's internal storage, shared by every read and write method and by clear.
     */
    protected static final String CACHED_FILE_NAME = "game_context_offline_cache";
    protected static GameContextOfflineCacheManager _instance;

    /**
     * Whitelist of top-level keys to keep; every other key in the data is left out of the file.
     */
    protected String[] cachedDataNames = {
        "items", 
        "categorySlots",
        "systemDataVersion",
        "quests"
    };

    protected GameContextOfflineCacheManager()
    {        
    }
    
    public static GameContextOfflineCacheManager instance()
    {
        if( _instance == null )
        {
            _instance = new GameContextOfflineCacheManager();
        }

        return _instance;
    }
    
    /**
     * Any error, including a missing file, is swallowed, so clear never fails for the caller.
     */
    public void clear()
    {
        try
        {
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue( "AppBase" );
            app.deleteFile( CACHED_FILE_NAME );
        }
        catch( Exception e )
        {            
        }
    }

    public boolean writeToDiskJackson( String data )
    {
        boolean ret = false;
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue( "AppBase" );

        try
        {
            // MODE_PRIVATE without append replaces any earlier contents of the file.
            FileOutputStream fileOutputStream = app.openFileOutput( CACHED_FILE_NAME, Context.MODE_PRIVATE );
            // Hands the raw data, the key "gameData" and the whitelist to
            // ModelObjectManagerJackson, which writes the selected fields into the stream.
            ModelObjectManagerJackson.instance().writeGameDataFields( data, fileOutputStream, "gameData", cachedDataNames );
            fileOutputStream.close();
            
            ret = true;
        }
        catch( OutOfMemoryError e )
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; either
            // way the method returns false.
            Log.d( "Storm8", "", e );
        }
        catch( Exception e )
        {
            Log.d( "Storm8", e.toString(), e.getCause() );
        }

        return ret;
    }
    
    public StormHashMap readFromDiskJackson()
    {
        StormHashMap obj = null;
        
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue( "AppBase" );

        try
        {
            FileInputStream fileInputStream = app.openFileInput( CACHED_FILE_NAME );
            StringBuffer fileContent = new StringBuffer();
            
            BufferedReader reader = new BufferedReader( new InputStreamReader( fileInputStream ), 8192 );
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them; this is
            // harmless for JSON, whose strings cannot hold raw newlines.
            while( ( line = reader.readLine() ) != null )
            {
                fileContent.append( line );
            }
            
            obj = ModelObjectManagerJackson.instance().parse( fileContent.toString() );
            fileInputStream.close();
        }
        catch( OutOfMemoryError e )
        {
            Log.e( "Storm8", "", e );
        }
        catch( Exception e )
        {
            Log.d( "Storm8", e.toString(), e.getCause() );
        }

        // Null when the file is missing, cannot be read, or does not parse.
        return obj;
    }
    
    public boolean writeToDisk( JSONObject data )
    {
        boolean ret = false;
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue( "AppBase" );
    
        try
        {
            // Copies only the listed keys that exist and skips the rest; for example, data with
            // items, quests and player keeps just items and quests.
            JSONObject selectedData = new JSONObject( data, cachedDataNames );
            FileOutputStream fileOutputStream = app.openFileOutput( CACHED_FILE_NAME, Context.MODE_PRIVATE );
            fileOutputStream.write( selectedData.toString().getBytes() );
            fileOutputStream.close();
            
            ret = true;
        }
        catch( OutOfMemoryError e )
        {
            Log.e( "Storm8", "", e );
        }
        catch( Exception e )
        {
            // Deletes the file after a failed write so a partly written cache is not read back
            // later.
            app.deleteFile( CACHED_FILE_NAME );
            Log.d( "Storm8", e.toString(), e.getCause() );
        }
    
        return ret;
    }
    
    public JSONObject readFromDisk()
    {
        JSONObject obj = null;

        try
        {
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue( "AppBase" );
            FileInputStream fileInputStream = app.openFileInput( CACHED_FILE_NAME );
            StringBuffer fileContent = new StringBuffer();
            
            BufferedReader reader = new BufferedReader( new InputStreamReader( fileInputStream ), 8192 );
            String line;
            while( ( line = reader.readLine() ) != null )
            {
                fileContent.append( line );
            }
            
            // Holds only the whitelisted keys saved by writeToDisk; null is returned if the file
            // is missing or is not valid JSON.
            obj = new JSONObject( fileContent.toString() );
            fileInputStream.close();
        }
        catch( OutOfMemoryError e )
        {
            Log.e( "Storm8", "", e );
        }
        catch( Exception e )
        {
            Log.d( "Storm8", e.toString(), e.getCause() );
        }

        return obj;
    }
}
