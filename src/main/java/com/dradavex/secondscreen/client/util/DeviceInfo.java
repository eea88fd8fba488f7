/*
 * Returns an ID for the device and caches it in a static field after the first lookup. It prefers
 * the Android ID from secure settings. When that ID equals the one fixed value checked here, it
 * uses a random UUID instead, kept in a file in the app's files directory, written once and read
 * back on later starts.
 */
package com.dradavex.secondscreen.client.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceInfo
{

    private static final String INSTALLATION = "INSTALLATION";

    private static String sID = null;

    private DeviceInfo()
    {
    }

    /**
     * @param context
     * @return installation ID
     */
    public static String getDeviceId( Context context )
    {
        // A null Android ID is stored as null, so the lookup runs again on the next call.
        if ( sID == null )
        {
            // Check if android ID is available
            String androidId = Settings.Secure.getString( context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID );
            if ( !"9774d56d682e549c".equals( androidId ) )
            {
                sID = androidId;
            }
            else
            {
                // Just create our own little thing
                File installation = new File( context.getFilesDir(), INSTALLATION );
                try
                {
                    // The UUID is written only when the file is absent, so it stays the same
                    // across restarts; IO failures are rethrown unchecked.
                    if ( !installation.exists() )
                    {
                        writeInstallationFile( installation );
                    }
                    sID = readInstallationFile( installation );
                }
                catch ( Exception e )
                {
                    throw new RuntimeException( e );
                }
            }
        }

        return sID;
    }

    private static String readInstallationFile( File installation ) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile( installation, "r" );
        // The whole file becomes the ID, decoded with the platform default charset, the same
        // charset used to write it.
        byte[] bytes = new byte[( int ) f.length()];
        f.readFully( bytes );
        f.close();
        return new String( bytes );
    }

    private static void writeInstallationFile( File installation ) throws IOException
    {
        FileOutputStream out = new FileOutputStream( installation );
        String id = UUID.randomUUID().toString();
        out.write( id.getBytes() );
        out.close();
    }
}
