/*
 * Wraps the native tunnel client for Android. On construction it copies the bundled "install"
 * assets into a private app directory the first time, then starts the native core with that
 * directory. Tunnel creation and destruction, shutdown and version queries pass straight to
 * OsnCApiWrapper, and each int result becomes an OsnStatus. A static flag records whether startup
 * succeeded, is shared by all instances, and is read and reset by pause, resume and close.
 */
package com.bralelor.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description: This class pass the messages to OSN Client.
 */

public class OsnTunnelApi {
    private final static String TAG = "OsnTunnelApi";
    /**
     * Static, so a second instance sees the first instance's startup and skips its own native
     * startup.
     */
    private static boolean initialised=false;
    /**
     * Private app directory that holds the copied configuration; its path is handed to native
     * startup.
     */
    private File HomeDirectory;

    public boolean isInitialized(){
        return initialised;
    }
    /**
     * Clears the flag before shutting down, so a later InitApiCore starts the core again.
     */
    public OsnStatus close(){
        initialised=false;
        return closeSession();
    }

    /**
     * Unlike close, this leaves the initialised flag as it was.
     */
    public OsnStatus close_duble(){
        return closeSession_duble();
    }

    private OsnStatus closeSession(){
        return (shutdown());
    }
    private OsnStatus closeSession_duble(){
        return (shutdown_duble());
    }

    /**
     * Like the tunnel calls, it is synchronized on this instance, which serialises native calls
     * made through the same object.
     */
    public synchronized OsnStatus shutdown(){
        Log.d(TAG, " shutdown :=> ");
        int res= OsnCApiWrapper.shutdown();
        Log.d(TAG, "shutdown :<= Result = " + OsnStatus.fromInteger(res).name());
        return OsnStatus.fromInteger(res);
    }

    public synchronized OsnStatus shutdown_duble(){
        Log.d(TAG, " shutdown :=> ");
        int res= OsnCApiWrapper.shutdown_duble();
        Log.d(TAG, "shutdown :<= Result = " + OsnStatus.fromInteger(res).name());
        return OsnStatus.fromInteger(res);
    }


    //OsnStatus from C:: 0 == OK
    public synchronized OsnStatus createTunnel(final String DeviceId, int serviceport, int localport, OsnTunnelInfo tunnelInfo){
        // A non-OK status comes back as the return value; the result is converted once for the log
        // line and again for the return.
        Log.d(TAG, "createTunnel :=> ");
        int res =OsnCApiWrapper.createTunnel(DeviceId,serviceport,localport, tunnelInfo);
        Log.d(TAG, "createTunnel :<= Result = " + OsnStatus.fromInteger(res).name());
        Log.d(TAG, "device id = " + DeviceId);
        return OsnStatus.fromInteger(res);
    }
    public synchronized OsnStatus createTunnel_duble(final String DeviceId, int serviceport, int localport, OsnTunnelInfo tunnelInfo){
        Log.d(TAG, "createTunnel :=> ");
        int res =OsnCApiWrapper.createTunnel_duble(DeviceId,serviceport,localport, tunnelInfo);
        Log.d(TAG, "createTunnel :<= Result = " + OsnStatus.fromInteger(res).name());
        Log.d(TAG, "device id = " + DeviceId);
        return OsnStatus.fromInteger(res);
    }
    /**
     * Not synchronized, unlike shutdown and the tunnel calls.
     */
    public  OsnStatus startup(String crtDir){

        return (OsnStatus.fromInteger(OsnCApiWrapper.startup(crtDir)));

    }
    public  OsnStatus startup_duble(String crtDir){

        return (OsnStatus.fromInteger(OsnCApiWrapper.startup_duble(crtDir)));

    }
    public String getAPIVersion(){
        return (OsnCApiWrapper.getAPIVersion());
    }

    public synchronized OsnStatus destroyTunnel(OsnTunnelInfo tunnelInfo) {
        return OsnStatus.fromInteger(OsnCApiWrapper.destroyTunnel( tunnelInfo));
    }
    public synchronized OsnStatus destroyTunnel_duble(OsnTunnelInfo tunnelInfo) {
        return OsnStatus.fromInteger(OsnCApiWrapper.destroyTunnel_duble( tunnelInfo));
    }

     /**
      * Logs every path below the given one, depth-first. Returns true only when the starting path
      * exists.
      */
     public static boolean listDirectory(File path){
        Log.d(TAG, "List of path = " + path);
        if (path.exists()) {
            File[] files = path.listFiles();
            Log.d(TAG, "Files count = " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d(TAG, files[i].getAbsolutePath());
                if (files[i].isDirectory()) {
                    listDirectory(files[i]);
                }
            }

            return true;
        }
        else{
            Log.d(TAG, "Not files found in path " + path);
        }
        return false;
    }

    /**
     * Deletes children before their parent, because File.delete removes only empty directories.
     * The result reflects only the deletion of the top path.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }

    /**
     * Shuts the core down through the _duble call but leaves the initialised flag set; resume
     * clears it itself.
     */
    public void pause() {
        if ( closeSession_duble() != OsnStatus.OSN_OK) {
                Log.d(this.getClass().getSimpleName(), "Failed to pause api");
        }
    }

    /**
     * Starts the core only when the shared flag is clear. Any result other than OSN_OK, including
     * OSN_OK_P2P, is reported as OSN_ERROR. When the core is already up, it returns OSN_OK without
     * a native call.
     */
    public OsnStatus InitApiCore(){

        OsnStatus res=OsnStatus.OSN_ERROR_API_NOT_INITIALIZED;
        if (!initialised){
           res= startup_duble(HomeDirectory.getAbsolutePath());
            if (res==OsnStatus.OSN_OK){
                Log.d(this.getClass().getSimpleName(), " SUCCESS Init Native Core Api!");
                initialised=true;

            }
            else{
                Log.d(this.getClass().getSimpleName(), " FAILED to Init Native Core Api!");
                res=OsnStatus.OSN_ERROR;

            }
        }
        else{
            Log.d(this.getClass().getSimpleName(), " REUSE  Init Native Core Api!");
            res=OsnStatus.OSN_OK;

       }
       return res;
    }





    /**
     * Order matters here: the home directory is resolved first, then assets are copied, and only
     * then is native startup given that directory.
     */
    public OsnTunnelApi(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        context.getCacheDir();
        Log.d(TAG,"Native lib dir: " + info.nativeLibraryDir );

        HomeDirectory=context.getDir("",Context.MODE_PRIVATE);
        Log.d(TAG,"Try get current  dir: " + HomeDirectory.getAbsolutePath() );
        Log.d(TAG,"App dir: " + HomeDirectory.getAbsolutePath() );

        File baseDir =context.getFilesDir().getParentFile();
        listDirectory(baseDir);
        listDirectory(context.getCacheDir());
        File configDir=null;
        try{
            // The configuration copied from the assets on the first run; once it is there the
            // assets are not copied again.
            configDir= new File(HomeDirectory, "configuration");

        }
        catch(Exception e){

        }
        // A missing "configuration" entry triggers the copy. Once it exists, later constructions
        // copy nothing.
        if (configDir==null||!configDir.exists()) {
            // forceOverwrite is true, so during a copy every asset file replaces any file already
            // at its target.
            copyDirContentsToLocation(context.getAssets(), "install", HomeDirectory, true);
            Log.d(TAG, "list HomeDirectory  dir after copy from install: " + HomeDirectory.getAbsolutePath());
            listDirectory(HomeDirectory);
        }
          // Skips startup when another instance has already set the shared flag.
          if(!isInitialized()){

            InitApiCore();
        }


    }
    /**
     * Walks the asset tree recursively. When AssetManager.list returns nothing, the path is
     * treated as a file and copied. An empty asset folder therefore reaches copyFromAssets, where
     * opening it fails and an IllegalArgumentException is thrown.
     */
    private  void copyDirContentsToLocation(AssetManager am, String assetPath, File copyLocDir, boolean forceOverwrite){
        try {
            String[] objects = am.list(assetPath);  //to get list of files & folders of 'assetPath' folder
            if (objects.length==0) {    //means it's a file (or empty folder, so no crash if called on empty folder)
                copyFromAssets(am, assetPath, copyLocDir,forceOverwrite);
            }
            else {
                for (String obj : objects) {
                    // The target path mirrors the asset path, so "install/a/b" ends up at
                    // HomeDirectory/a/b.
                    File copyLoc=new File(copyLocDir + "/" + obj);    // target
                    String newAssetPath = assetPath + "/" + obj;  // source
                    copyDirContentsToLocation(am, newAssetPath,copyLoc,forceOverwrite); //recursive
                }
            }
        } catch (IOException e) {throw new IllegalArgumentException("Could not get assets from directory " + assetPath, e);}
    }

    /**
     * Streams one asset to the target file in 10 KB chunks, creating parent directories first. It
     * does nothing when the target exists and forceOverwrite is false.
     */
    private  void copyFromAssets(AssetManager am, String assetPath, File copyTo, boolean forceOverwrite){
        if (!copyTo.exists() || forceOverwrite) {
            copyTo.getParentFile().mkdirs();
            Log.d(TAG, "Writing asset file: " + assetPath +" to " + copyTo.getAbsolutePath());

            try {
                // read from file
                InputStream in = new BufferedInputStream(am.open(assetPath, AssetManager.ACCESS_STREAMING));
                // write to file
                OutputStream out = new BufferedOutputStream(new FileOutputStream(copyTo));

                // buffer size 10K
                byte[] buf = new byte[10240];
                int len;

                // InputStream.read returns -1 at end of stream, which ends the loop; a 0-byte read
                // writes nothing.
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }

                // Closing the buffered output flushes its remaining bytes. If an IOException
                // occurs earlier, the streams are not closed here.
                out.close();
                in.close();
            } catch (IOException e) {
                throw new IllegalArgumentException("Could not write file to " + copyTo, e);
            }

        }
    }

    /**
     * Clears the shared flag first so InitApiCore really calls native startup again, instead of
     * reporting reuse.
     */
    public void resume() {
        initialised=false;

        OsnStatus res=InitApiCore();
        if ( isInitialized() && res == OsnStatus.OSN_OK) {
                Log.i(this.getClass().getSimpleName(), "resume api");
            }
        else{
            Log.e(this.getClass().getSimpleName(), "Failed to resume api");
        }
    }
}
