/*
 * Reads every phone number in the device's contacts on a background thread and streams them to Lua
 * in batches. Each batch goes to AppActivity.nativeCallLua("cb_on_contact_get", json), queued on
 * the Cocos2d-x GL thread. A data message holds up to REQ_LEN numbered name/phone pairs plus
 * start, end, isEnd and result 0. A message with only isEnd 1 and result 1 ends the stream after
 * an empty result, a failure or a last full batch not flagged as final. isGetting makes requests
 * made during a read do nothing, and curIndex numbers entries across batches; both reset when the
 * thread finishes. The permission helpers check and request READ_CONTACTS, but the read itself
 * does not call them.
 */
package com.netease.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.netease.wjdld.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ContactHelper
{
    /**
     * Most name/phone pairs per message.
     */
    public static final int REQ_LEN = 30;
    /**
     * 1-based number of the last entry written in the current run; it keeps counting across
     * batches.
     */
    public static int curIndex = 0;
    public static boolean isGetting = false;
    /**
     * Ends the stream with isEnd 1 and result 1, and resets the run state before the message is
     * delivered.
     */
    public static void onExceptionEndGet()
    {
        isGetting = false;
        curIndex = 0;
        // queueEvent runs the Runnable on the GL thread, so Lua is always called there, not on the
        // worker thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()        
        {    
            @Override    
            public void run() 
            { 
                JsonUtil json = new JsonUtil();
                json.put("isEnd", 1);
                json.put("result", 1);
                String res = json.toSlashString();
                AppActivity.nativeCallLua("cb_on_contact_get", res);            
            }    
        });
    }

    public static void doGetAllContact()
    {
        Log.v("ContactHelper","doGetAllContact");
        // A request made during a read is dropped and gets no callback of its own.
        if(!isGetting)
        {
            isGetting = true;
            Thread tContact = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Uri uri1 = ContactsContract.Contacts.CONTENT_URI;
                        ContentResolver resolver1 = AppActivity.getContext()
                        .getContentResolver();
                        // Queries every contact with all columns, in the provider's default order.
                        Cursor cursor1 = resolver1.query(uri1, null, null,
                        null, null);
                        JsonUtil json = new JsonUtil();
                        if (cursor1 != null) 
                        {
                            int len1 = cursor1.getCount();
                            int cnt1 = 0;
                            Log.v("ContactHelper", "len1:" + len1);
                            int cnt = 0;
                            boolean sentEnd = false;
                            while (cursor1.moveToNext()) {
                                String contactId = cursor1
                                        .getString(cursor1
                                                .getColumnIndex("_id"));
                                String name = cursor1
                                        .getString(cursor1
                                                .getColumnIndex("display_name"));
                                String phoneNumber = cursor1.getString(cursor1
                                        .getColumnIndex("_id"));

                                // One phone query per contact. Each number becomes its own entry
                                // with the contact's name, and a contact without numbers adds
                                // nothing.
                                Cursor cursor2 = resolver1.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        "contact_id = " + contactId, null,
                                        null);
                                cnt1++;
                                int cnt2 = 0;
                                int len2 = cursor2.getCount();
                                Log.v("ContactHelper", "len2:" + len2);
                                // "start" is the first entry of the batch, which may hold earlier
                                // contacts too.
                                if (cnt == 0) json.put("start",curIndex + 1);
                                while (cursor2.moveToNext()) 
                                {
                                    cnt2++;
                                    phoneNumber = cursor2.getString(cursor2.getColumnIndex("data1"));
                                    curIndex++;
                                    cnt++;                                        
                                    json.put("name"+curIndex,name);
                                    json.put("phone"+curIndex,phoneNumber);
                                    // With 65 numbers this sends start 1 to end 30 and start 31 to
                                    // end 60 with isEnd 0, then the 5 left over after the loop as
                                    // start 61 to end 65 with isEnd 1.
                                    if(cnt == REQ_LEN)
                                    {
                                        json.put("end",curIndex);
                                        // isEnd is 1 only if this number is the last phone of the
                                        // last contact. With exactly 60 numbers the second batch
                                        // ends the stream. If later contacts have no phones, it
                                        // stays 0 and the end comes from onExceptionEndGet below.
                                        int isEnd = ((cnt2 == len2) && (cnt1 == len1)) ? 1:0;
                                        sentEnd = (isEnd == 1);
                                        json.put("isEnd",isEnd);
                                        json.put("result",0);
                                        Log.v("ContactHelper","curIndex:"+curIndex);
                                        Log.v("ContactHelper","isEnd:"+isEnd);
                                        // The string is built now, so later changes to json or
                                        // curIndex don't alter the queued message.
                                        final String res = json.toSlashString();
                                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()        
                                        {    
                                            @Override    
                                            public void run() { 
                                            AppActivity.nativeCallLua("cb_on_contact_get", res);            
                                        }
                                        });                                            
                                        cnt = 0;
                                        // Clearing and setting start right away readies the next
                                        // batch; this start is never sent if no more numbers
                                        // follow.
                                        json.Clear();
                                        json.put("start",curIndex + 1);
                                    }
                                }
                                cursor2.close();
                            }
                            // A partial last batch always ends the stream with isEnd 1.
                            if(cnt != 0)
                            {
                                json.put("end",curIndex);
                                int isEnd = 1;
                                json.put("isEnd",isEnd);
                                json.put("result",0);
                                Log.v("ContactHelper","curIndex:"+curIndex);
                                Log.v("ContactHelper","isEnd:"+isEnd);
                                final String res = json.toSlashString();
                                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()        
                                {    
                                    @Override    
                                    public void run() { 
                                    AppActivity.nativeCallLua("cb_on_contact_get", res);            
                                }
                                });
                            }
                            else
                            {
                                // A stream not yet ended by a full batch (including an empty
                                // contact list) still ends, with result 1.
                                if(!sentEnd)
                                {
                                    Log.v("ContactHelper", "finally len1:" + len1);
                                    onExceptionEndGet();
                                }
                            }
                            cursor1.close();
                        }
                        else
                        {
                            // A null contacts cursor ends the stream at once with result 1.
                            onExceptionEndGet();
                        }
                    }
                    catch(Exception ex)
                    {
                        Log.e("ContactHelper",ex.toString());
                        // A query without READ_CONTACTS throws SecurityException and ends up here.
                        // Batches already queued still reach Lua, followed by a result 1 message.
                        onExceptionEndGet();
                    }
                    finally
                    {
                        // Runs after every message has been queued, so a new request can start
                        // only once this read's messages are queued.
                        isGetting = false;
                        curIndex = 0;
                    }
                    
                }
            });
            tContact.start();
        }
    }

    public static void getAllContact()
    {
        Log.v("ContactHelper","getAllContact");
        doGetAllContact();
    }
    

    /**
     * Default true; only setHasRight changes it.
     */
    public static boolean hasRight = true; 
    public static void setHasRight(boolean hasRight)
    {
        ContactHelper.hasRight = hasRight;
        Log.v("ContactHelper","hasRight:" + hasRight);
    }
    //联系人的权限设置
    public static boolean hasContactAuthority() {
        // Denied and app-op-denied results both count as no authority.
        if (PermissionChecker.checkSelfPermission(AppActivity.getContext(),
                Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) {
            Log.d("ContactHelper", "hasContactAuthority  false");
            return false;
        }

        Log.d("ContactHelper", "hasContactAuthority  true");
        return true;
    }

    /**
     * Returns right away; the user's answer comes back later to the activity under request code
     * 1803.
     */
    public static void requestContactAuthority() {
        if (PermissionChecker.checkSelfPermission(AppActivity.getContext(),
                Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) {
            // Only asks when not yet granted. Uses request code 1803, the one AppActivity handles
            // for contacts, and AppActivity.getContext() must be an Activity or the cast throws.
            ActivityCompat.requestPermissions(
                    (Activity) AppActivity.getContext(), new String[]{
                            Manifest.permission.READ_CONTACTS}, 1803);
        }
    }

}
