/*
 * Stores strings on disk keyed by URL, through one shared instance that wraps a Universal Image
 * Loader disk cache created with a 10 MB size argument. save drops any entry for the key and then
 * writes the string's bytes. get reads the file back whole as text. Both catch every exception, so
 * a failure shows only as false from save or null from get.
 */
package com.fensario.uilib.util;

import com.fensario.uilib.UiLibInfo;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PageDiscache {
    /**
     * Built when the class loads, so UiLibInfo's application context is read at that moment.
     */
    private static PageDiscache mInstance=new PageDiscache();
    
    public static PageDiscache getInstance(){return mInstance;}
    private DiskCache mDiskCache;
    
    public PageDiscache(){
       try {
           // If creation throws, mDiskCache stays null and each later save or get fails inside its
           // try.
           mDiskCache = DefaultConfigurationFactory.createDiskCache(
                   UiLibInfo.getInstance().getApplicationContext(), DefaultConfigurationFactory.createFileNameGenerator(), 10*1024*1024, 0);
       } catch (Exception e) {
        e.printStackTrace();
    }
    }
    
    
    public boolean save(String url,String data){
        boolean result=false;
        try {
            File cachefile=mDiskCache.get(url);
            if(cachefile!=null&&cachefile.exists()){
                mDiskCache.remove(url);
            }
            // Encoded with the platform default charset, the same one the reader in get decodes
            // with.
            ByteArrayInputStream io=new ByteArrayInputStream(data.getBytes());
            mDiskCache.save(url, io,null);
            result=true;
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public String get(String url){
        try {
            File cachefile=mDiskCache.get(url);
            if(cachefile!=null&&cachefile.exists()){
                FileInputStream fi=new FileInputStream(cachefile);
                InputStreamReader inputReader = new InputStreamReader(fi);  
                BufferedReader bufReader = new BufferedReader(inputReader);  
                char[] buf=new char[4096];  
                int n;  
                StringBuilder Result=new StringBuilder();  
                // Read as it was saved, line breaks included.
                while((n = bufReader.read(buf)) != -1)  
                Result.append(buf, 0, n);  
                bufReader.close();
                return Result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return null;
    }
    
}
