/*
 * A Handler that passes each message to a Handler.Callback it holds only through a weak reference,
 * so pending messages do not keep the callback reachable.
 */
package com.fensario.uilib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler{

    private WeakReference<Callback> mWeakReferCallBack;
    
    public WeakReferenceHandler(Callback callback){
        super();
        mWeakReferCallBack=new WeakReference(callback);
    }
    
    public WeakReferenceHandler(Looper looper,Callback callback){
        super(looper);
        mWeakReferCallBack=new WeakReference(callback);

    }
    
    @Override
    public void handleMessage(Message msg) {

        Callback callback=mWeakReferCallBack.get();
        
        // After the callback has been collected, messages are dropped silently.
        if(callback!=null){
            callback.handleMessage(msg);
        }
        
    }
    
  

}
