/*
 * Single shared entry point that binds to RadioService and passes player calls through to it. The
 * service reference is static and is set only in onServiceConnected. Every forwarding method uses
 * it directly, so bind must have completed first or those calls throw a NullPointerException.
 */
package com.eldetia.eldetia.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioManager {

    private static  RadioService service;
    private static RadioManager instance = null;
    private ServiceConnection serviceConnection;
    private Context context;
    private boolean serviceBound;

    private RadioManager(Context context){
        this.serviceConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // onServiceDisconnected clears only serviceBound, so this static reference keeps
                // the old service object after a disconnect.
                service = ((RadioService.LocalBinder) binder).getService();
                serviceBound = true;
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
                serviceBound = false;
            }
        };
        this.context = context;
        serviceBound = false;
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static RadioManager with(Context context) {
        if(instance == null) {
            instance = new RadioManager(context);
        }
        return instance;
    }

    public static RadioService getService() {
        return  service;
    }

    public void playOrPause(String url) {
        service.playOrPause(url);
    }

    public boolean isPlaying() {
        return service.isPlaying();
    }

    public void bind(){
        Intent intent = new Intent(context, RadioService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, so on the first bind service is still null here. The
        // status is therefore posted only on a later bind, after an earlier connection has set the
        // static field.
        if (service != null) {
            EventBus.getDefault().post(service.getStatus());
        }
    }

    public void stop() {
        service.stopSelf();
    }

    public long getDuration(){
        return  service.getDuration();
    }

    public long getCurrentPosition(){
        return  service.getCurrentPosition();
    }

    public void getProgress(){
         service.getProgress();
    }
    public void setProgress(int progress){
        service.setProgress(progress);
    }

    public void unbind(){
        context.unbindService(serviceConnection);
    }

}
