/*
 * Gives access to the four monitors, one getter each: lifecycle, pay, auth and init.
 */
package im.yixin.gamesdk.base.intef;

/**
 * SDK对外提供的各个监听器
 */
public interface YXSDKApi {

    ILifecycleMonitor getLifecycleMonitor();

    IPayMonitor getPayMonitor();

    IAuthMonitor getAuthMonitor();

    IInitMonitor getInitMonitor();
}
