/*
 * Builds a zip archive in a temporary file one entry at a time and hands back its location as a
 * URI string. The constructor opens the file and stream; storeFile and storeString each add one
 * whole entry and report success; close finishes the archive and returns the file URI; delete
 * removes the file. Calls must keep that order, since close sets the stream to null. If the
 * temporary file can't be created, outputfile stays null and every method does nothing, returning
 * false or null.
 */
package com.jalriro.jsenv;

import android.net.Uri;
import android.util.Log;

import com.jalriro.util.IO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFile
{
    private static final String TAG = "ZipFile";
    
    private File outputfile;
    private ZipOutputStream zipstream;
    
    public ZipFile()
    {
        try
        {
            // createTempFile picks a unique name starting with recovery in the default temp
            // directory, so several instances don't collide.
            this.outputfile = File.createTempFile("recovery", ".zip");
            this.zipstream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputfile)));
        }
        catch (IOException ex)
        {
            Log.e(TAG, "could not create temporary zip file", ex);
        }
    }
    
    public boolean storeFile(String filename, String src)
    {
        boolean ok = false;
        
        if (outputfile != null)
        {
            InputStream input = null;
            
            try
            {
                URI uri = new URI(src);
                File sourcefile = new File(uri.getPath());
                input = new BufferedInputStream(new FileInputStream(sourcefile));
                
                ZipEntry entry = new ZipEntry(filename);
                // A filename already used in this archive makes putNextEntry throw ZipException,
                // which is an IOException, so the call logs it and returns false.
                this.zipstream.putNextEntry(entry);
                IO.copy(input, zipstream);
                this.zipstream.closeEntry();
                ok = true;
            }
            catch (URISyntaxException ex)
            {
                Log.e(TAG, "bad URI: " + src, ex);
            }
            catch (FileNotFoundException ex)
            {
                Log.e(TAG, "file not found: " + src, ex);
            }
            catch (IOException ex)
            {
                Log.e(TAG, "failed to write zip file", ex);
            }
            finally
            {
                if (input != null) try { input.close(); } catch (IOException ex) {}
            }
        }
        
        return ok;
    }
    
    public boolean storeString(String filename, String str)
    {
        boolean ok = false;
        
        if (outputfile != null)
        {
            try
            {
                ZipEntry entry = new ZipEntry(filename);
                this.zipstream.putNextEntry(entry);
                this.zipstream.write(str.getBytes("UTF-8"));
                this.zipstream.closeEntry();
                ok = true;
            }
            catch (UnsupportedEncodingException ex)
            {
                Log.e(TAG, "could not encode file contents as UTF-8", ex);
            }
            catch (IOException ex)
            {
                Log.e(TAG, "failed to write zip file", ex);
            }
        }
        
        return ok;
    }
    
    public String close()
    {
        String uri = null;
        
        if (outputfile != null)
        {
            try
            {
                if (this.zipstream != null)
                {
                    this.zipstream.close();
                    // With the stream nulled, a second close skips closing and just rebuilds the
                    // same URI.
                    this.zipstream = null;
                }
                
                uri = Uri.fromFile(outputfile).toString();
            }
            catch (IOException ex)
            {
                Log.e(TAG, "could not close zip file", ex);
            }
        }
        
        return uri;
    }
    
    public void delete()
    {
        if (outputfile != null)
        {
            // The boolean result of File.delete is ignored, so a failed removal goes unreported.
            outputfile.delete();
        }
    }
}
