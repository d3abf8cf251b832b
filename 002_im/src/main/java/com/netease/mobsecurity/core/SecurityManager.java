/*
 * Lazily creates one process-wide manager that wraps a ServiceRegistry and hands out typed
 * services looked up by integer id. getInstance uses double-checked locking on a volatile field,
 * and the constructor initialises the shared Helper, created on first use as a DefaultHelper.
 */
package com.netease.mobsecurity.core;

import android.content.Context;

import com.netease.mobsecurity.core.helper.DefaultHelper;
import com.netease.mobsecurity.core.helper.Helper;

public class SecurityManager {

    private static volatile SecurityManager instance;
    private static volatile Helper helper;
    private ServiceRegistry store;
    private Context appContext;

    private SecurityManager(Context appContext){
        store = ServiceRegistry.getInstance(appContext);
        this.appContext = appContext;
        // Runs on every construction; getHelper creates the DefaultHelper here if none exists yet.
        getHelper().init(appContext);
    }

    private SecurityService getService(int id){
        return store.getService(id);
    }

    public static Helper getHelper() {
        if(helper == null){

            helper = new DefaultHelper();
        }
        return helper;
    }

    /**
     * 返回SecurityManager的单例实例
     */
    public static SecurityManager getInstance(Context appContext){
        // A null context or any Throwable during construction yields null, so callers must check;
        // a failed attempt leaves instance null and the next call tries again.
        if(instance == null){
            if(appContext == null){
                return null;
            }
            try{

                synchronized (SecurityManager.class) {
                    if (instance == null)
                        instance = new SecurityManager(appContext);
                }
            }catch (Throwable e) {
                return null;
            }
        }
        return instance;
    }

    public com.netease.mobsecurity.core.device.DeviceService getDeviceService(){
        // Ids 5 and 6 select these services from the registry; the cast throws ClassCastException
        // if another type is stored under that id.
        return (com.netease.mobsecurity.core.device.DeviceService) getService(5);
    }

    public com.netease.mobsecurity.core.risk.RiskService getRiskService(){
        return (com.netease.mobsecurity.core.risk.RiskService) getService(6);
    }

}
