/*
 * Keeps a process-wide, static record of live activities, which one is current, and the
 * Application for a global Context. push adds an activity once and makes it current. pop removes
 * it and clears current when it was current or when the list becomes empty. Lookups match exact
 * classes in push order, and finishAll asks every recorded activity to finish, newest first. Most
 * mutators and list readers lock on the class, but getCurrentActivity, hasCurrentActivity,
 * getActivityCount and getContext read without locking.
 */
package ray.toolkit.pocketx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityStack {

    /**
     * Not always the last pushed activity: updateCurrentActivity can point it at any activity,
     * even one that is not in the list.
     */
    private static Activity currentActivity;
    private static List<Activity> activities = new ArrayList<>();
    private static Application application;

    /**
     * Returns null until setApplication has been called.
     */
    public static Context getContext(){
        return (Context) application;
    }

    public synchronized static <T> T getActivity(Class<T> clazz) {
        if(activities!=null){
            for(Activity activity : activities){
                // Uses an exact class match, so a subclass of clazz is not found. The first match
                // in push order wins.
                if(activity!=null&&activity.getClass()==clazz){
                    return (T) activity;
                }
            }
        }
        return null;
    }

    synchronized static void setCurrentActivity(Activity currentActivity) {
        ActivityStack.currentActivity = currentActivity;
    }

    public static void setApplication(Application application) {
        ActivityStack.application = application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public synchronized static void push(Activity activity){
        // A repeated push neither duplicates the entry nor moves it, but still makes the activity
        // current.
        if(!activities.contains(activity)) activities.add(activity);
        setCurrentActivity(activity);
    }

    public synchronized static boolean hasActivity(Class clazz) {
        if(activities!=null){
            for(Activity activity : activities){
                if(activity.getClass()==clazz){
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized static void updateCurrentActivity(Activity activity){
        setCurrentActivity(activity);
    }

    public static boolean hasCurrentActivity() {
        return currentActivity!=null;
    }

    public synchronized static List<Activity> getActivities(){
        // A read-only view over the live list, not a copy, so later push or pop calls show through
        // it.
        return Collections.unmodifiableList(activities);
    }

    public synchronized static void pop(Activity activity){
        activities.remove(activity);
        // Popping a non-current activity keeps current unchanged unless that pop empties the list.
        if(currentActivity==activity||activities.size()==0){
            setCurrentActivity(null);
        }
    }

    public static int getActivityCount(){
        return activities==null?0:activities.size();
    }

    /**
     * Forgets every activity without finishing any of them.
     */
    public synchronized static void clear() {
        activities.clear();
        currentActivity = null;
    }

    public synchronized static void finishAll() {
        if(activities!=null){
            // Walks from newest to oldest. Entries stay listed until pop is called for each
            // activity.
            for(int i=activities.size()-1;i>=0;i--){
                activities.get(i).finish();
            }
        }
    }
}
