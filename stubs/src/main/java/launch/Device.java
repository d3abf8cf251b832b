package launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.channel.YXMessageUtil;
import io.sigpipe.jbsdiff.Diff;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.GameSdkServer;

/**
 * Stand-in for the device and the people around a program (launcher steps and tests): the system's
 * contacts and media stores, location, battery and network, other apps installed, the push
 * service's delivery, taps on notifications and links, the gallery, camera and crop screens that
 * answer the program's requests, the YX app, a channel app or the music app answering one, the user filling in a web page, and the engine's
 * script posting to a Handler. A Context or
 * Activity parameter is the front activity (any word in a launcher step).
 */
public class Device {
    /**
     * An update downloaded to the app's cache folder: a patch (BSDIFF40) that turns the old file into the new
     * one; what the update names: the patch, its MD5, where the new APK goes and the new APK's MD5.
     */
    public static String makePatch(Context context, String oldFile, String newFile) throws Exception {
        byte[] newBytes = Files.readAllBytes(Paths.get(newFile));
        File patch = new File(context.getExternalCacheDir(), "update.patch");
        try (OutputStream out = new FileOutputStream(patch)) {
            Diff.diff(Files.readAllBytes(Paths.get(oldFile)), newBytes, out);
        }
        return "{\"patch\":\"" + patch + "\",\"patchMD5\":\"" + md5(Files.readAllBytes(patch.toPath()))
                + "\",\"newApk\":\"" + new File(context.getExternalCacheDir(), "update.apk") + "\",\"newApkMD5\":\""
                + md5(newBytes) + "\"}";
    }

    /** The push service delivers a message to the program's push receiver. */
    public static void push(Context context, String title, String msg, String ext) {
        context.sendBroadcast(new NotifyMessage(title, msg, ext)
                .putTo(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())));
    }

    /** The user taps the latest notification. */
    public static String tapNotification(Context context) throws Exception {
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        Notification latest = shown.get(shown.size() - 1);
        latest.contentIntent.send();
        return latest.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The user opens a link in another app. */
    public static void openLink(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Another app installed: it has a launcher screen, and with a scheme it opens links of that scheme. */
    public static void install(Context context, String pkg) {
        install(context, pkg, null);
    }

    public static void install(Context context, String pkg, String scheme) {
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        if (scheme != null) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme(scheme);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, links);
        }
    }

    /** A contact with its phone numbers (comma separated) in the system's contacts. */
    public static void addContact(Context context, String name, String phones) {
        store("com.android.contacts", Manifest.permission.READ_CONTACTS);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
        for (String phone : phones.split(",")) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        }
    }

    /** The device's position fix (GPS). */
    public static void setLocation(Context context, String latitude, String longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(longitude));
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The user takes a screenshot: the system adds the picture to the media store (its file's path). */
    public static String screenshot(Context context) throws Exception {
        Uri shot = addImage(context, "Pictures/Screenshots", "Screenshot_" + System.currentTimeMillis() + ".png", 64, 64);
        try (Cursor c = context.getContentResolver().query(shot, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The external storage (sd card) is mounted, or not (removed). */
    public static void storage(String state) {
        ShadowEnvironment.setExternalStorageState(state);
    }

    /** The battery's state (status: charging, full or discharging), a sticky system broadcast. */
    public static void battery(Context context, String level, String status) {
        int code = status.equals("charging") ? BatteryManager.BATTERY_STATUS_CHARGING
                : status.equals("full") ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_DISCHARGING;
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL,
                Integer.parseInt(level)).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, code));
    }

    /** The network changes to wifi, mobile or none, and the system says so. */
    public static void network(Context context, String type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type.equals("none") ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type.equals("wifi") ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The engine's script posts message what to the Handler a static getter (class.method) returns; entry is
     * key=value put in the message's data, an int where the value is int:n.
     */
    public static void post(String getter, String what, String entry) throws Exception {
        int dot = getter.lastIndexOf('.');
        Handler handler = (Handler) Class.forName(getter.substring(0, dot)).getMethod(getter.substring(dot + 1)).invoke(null);
        Message message = Message.obtain(handler, Integer.parseInt(what));
        if (entry != null) {
            String key = entry.substring(0, entry.indexOf('='));
            String value = entry.substring(entry.indexOf('=') + 1);
            Bundle data = new Bundle();
            if (value.startsWith("int:")) {
                data.putInt(key, Integer.parseInt(value.substring(4)));
            } else {
                data.putString(key, value);
            }
            message.setData(data);
        }
        handler.sendMessage(message);
    }

    public static void post(String getter, String what) throws Exception {
        post(getter, what, null);
    }

    /** The user's answer to the activity's last permission request (the system's dialog, which answers as a result). */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission was requested");
        }
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /**
     * The other app's screen the activity last started for a result answers OK: the gallery with a picture of the
     * media store, the camera with a photo written where it was asked, the crop screen with the picture
     * scaled to the size asked.
     */
    public static String answer(Activity activity) throws Exception {
        Intent asked;
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (asked.getComponent() != null && asked.getComponent().getPackageName().equals(activity.getPackageName()));
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(asked.getAction())) {
            result.setData(addImage(activity, "Pictures", "picked_" + System.currentTimeMillis() + ".png", 320, 240));
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else if ("com.android.camera.action.CROP".equals(asked.getAction())) {
            Bitmap picture;
            try (InputStream in = activity.getContentResolver().openInputStream(asked.getData())) {
                picture = BitmapFactory.decodeStream(in);
            }
            result.putExtra("data", Bitmap.createScaledBitmap(picture, asked.getIntExtra("outputX", picture.getWidth()),
                    asked.getIntExtra("outputY", picture.getHeight()), true));
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        return asked.getAction() + " answered";
    }

    /**
     * The user fills in the page the activity's web view shows and sends it (fields "name=value&..."): the site's
     * redirect goes to the web view's client as a web view hands it on (and is loaded unless the client takes it);
     * without a redirect the page stays.
     */
    public static String browse(Activity activity, String fields) throws Exception {
        WebView view = webView(activity.getWindow().getDecorView());
        String url = view.getUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + fields).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getResponseCode() == 302 ? page.getHeaderField("Location") : null;
        page.disconnect();
        if (location != null && !shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, location)) {
            view.loadUrl(location);
        }
        return location;
    }

    /** The user opens the page the activity's web view shows, sending nothing (its redirect is handled as above). */
    public static String browse(Activity activity) throws Exception {
        return browse(activity, "");
    }

    /**
     * The YX app, opened by the game's request, answers it: the user approves as account (a code the open platform
     * gives the game) or, with account null, refuses (-4); the answer goes to the game's entry activity.
     */
    public static void yixin(Context context, Intent request, String account) {
        String appId = Uri.parse(request.getStringExtra("_yxmessage_content")).getQueryParameter("appid");
        SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
        resp.errCode = account == null ? -4 : 0;
        resp.code = account == null ? null : GameSdkServer.authorize(appId, account);
        resp.transaction = request.getStringExtra("_yxapi_basereq_transaction");
        resp.state = request.getStringExtra("_yxapi_sendauth_req_state");
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        toEntry(context, request.getStringExtra("_yxmessage_appPackage"), "yixin://onresp?appid=" + appId, answer);
    }

    /**
     * The YX app sends this program (registered there as appId) a login answer it did not ask for here: errCode
     * (0, -1, -2, -4, ...) with code (one the open platform gave, or any); with errCode "show" it asks the program
     * instead to show its message (a ShowYXMessageFromYX.Req carrying code as its extInfo).
     */
    public static void yixinSends(Context context, String appId, String errCode, String code) {
        Bundle sent = new Bundle();
        if (errCode.equals("show")) {
            sent.putString("_yxapi_showmessage_req_extinfo", code);
            toEntry(context, context.getPackageName(), "yixin://sendreq?appid=" + appId, sent);
            return;
        }
        SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
        resp.errCode = Integer.parseInt(errCode);
        resp.code = code;
        resp.toBundle(sent);
        toEntry(context, context.getPackageName(), "yixin://onresp?appid=" + appId, sent);
    }

    private static void toEntry(Context context, String game, String content, Bundle extras) {
        context.startActivity(new Intent().setClassName(game, game + ".yxapi.YXEntryActivity").putExtras(extras)
                .putExtra("_yxmessage_content", content).putExtra("_yxmessage_sdkVersion", 10002L)
                .putExtra("_yxmessage_appPackage", "im.yixin")
                .putExtra("_yxmessage_checksum", YXMessageUtil.generateCheckSum(content + 10002L, "im.yixin"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A channel app installed: its authorisation screen answers the game SDK's login requests. */
    public static void channelApp(Context context, String pkg) {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(pkg, "com.netease.cg.center.sdk.auth.NCGAuthActivity"));
    }

    /** The music app installed, with the open SDK (its authorisation screen) and signed with this certificate (hex). */
    public static void cloudMusic(Context context, String signature) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.netease.cloudmusic";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.metaData = new Bundle();
        app.applicationInfo.metaData.putInt("com.netease.cloudmusic.opensdk.support", 1);
        app.applicationInfo.metaData.putString("com.netease.cloudmusic.opensdk.auth.activity",
                "com.netease.cloudmusic.activity.AuthActivity");
        app.signatures = new Signature[] {new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(app);
    }

    /**
     * The app (pkg, a channel app or the music app) the game opened answers its request for appId: the user approves
     * as account (a code the game SDK's server gives the game, broadcast as that app does) or, with account null,
     * refuses; then the user is back in the game (the activity went behind the app and is in front again).
     */
    public static void appAuth(Activity game, String pkg, String appId, String account) {
        if (account != null) {
            game.sendBroadcast(new Intent("com.netease.cloudmusic".equals(pkg) ? "com.netease.cloudmusic.opensdk.action.AUTH"
                    : "com.netease.cg.center.sdk.action.AUTH").putExtra("code", GameSdkServer.authorize(appId, account)));
        }
        Instrumentation user = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        user.callActivityOnPause(game);
        user.callActivityOnResume(game);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's files under a folder of its files folder, one "path size" a line (as a shell lists them). */
    public static String files(Context context, String folder) throws Exception {
        StringBuilder list = new StringBuilder();
        Path root = context.getFilesDir().toPath();
        try (Stream<Path> found = Files.walk(root.resolve(folder))) {
            for (Path p : (Iterable<Path>) found.filter(Files::isRegularFile).sorted()::iterator) {
                list.append('\n').append(root.relativize(p)).append(' ').append(Files.size(p));
            }
        }
        return list.toString();
    }

    /** A picture added to the media store (Robolectric's), written through it; its content URI. */
    private static Uri addImage(Context context, String folder, String name, int width, int height) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = context.getContentResolver().openOutputStream(image)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as the system's media store tells its observers of a new item
        context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        return image;
    }

    private static void store(String authority, String readPermission) {
        if (ShadowContentResolver.getProvider(Uri.parse("content://" + authority)) == null) {
            Robolectric.setupContentProvider(Store.class, authority).readPermission = readPermission;
        }
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * A system content store (contacts): each path is a table whose columns are the ones inserted; queries take
     * SQL selections as the system's providers do.
     */
    public static class Store extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);
        String readPermission;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (readPermission != null
                    && getContext().checkCallingOrSelfPermission(readPermission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("needs " + readPermission);
            }
            try {
                return db.query(table(uri), projection, selection, args, null, null, sortOrder);
            } catch (SQLiteException e) {
                return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.execSQL("create table if not exists " + table(uri) + " (_id integer primary key autoincrement)");
            for (String column : values.keySet()) {
                try {
                    db.execSQL("alter table " + table(uri) + " add column " + column);
                } catch (SQLiteException e) {
                    // the column is there
                }
            }
            Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private static String table(Uri uri) {
            return "t" + uri.getPath().replaceAll("\\W", "_");
        }
    }
}
