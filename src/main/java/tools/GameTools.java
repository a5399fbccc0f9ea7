/*
 * Static helpers that a Cocos2d-x game calls to reach Android services: device and package
 * details, channel names read from bundled assets, the clipboard, analytics events, opening URLs
 * or package files, and copying asset folders to storage. Every method reaches the platform
 * through Cocos2dxActivity.getContext(), so that activity must exist before any of them is called.
 * Work that starts activities is posted to the UI thread, while notifications are queued onto the
 * GL thread before they enter native code through postNotification. Most lookups that can fail
 * swallow the exception and return null, an empty string or false.
 */
package tools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameTools
{
    public GameTools(){

    }
    /**
     * Never returns null: a missing telephony service or a null device id both become an empty
     * string.
     */
    public static String getUdid() {
        String str = "";
        TelephonyManager tm = (TelephonyManager)Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null)
        {
            str = "";
        }
        else
        {
            str = tm.getDeviceId();
        }

        if(str == null)
            str = "";

        return str;

    }
    public static String deviceInfo()
    {


        // Builds a one-level JSON object by string concatenation, with each Build field quoted as
        // a string value.
        String phoneInfo = "{\"Product\": \"" + Build.PRODUCT + "\"";

        phoneInfo += ",\"CPU_ABI\":\"" + Build.CPU_ABI + "\"";

        phoneInfo += ",\"MODEL\":\"" + Build.MODEL + "\"";

        phoneInfo += ",\"VER_RELEASE\":\"" + Build.VERSION.RELEASE + "\"";

        phoneInfo += ",\"DEVICE\":\"" + Build.DEVICE + "\"";
        phoneInfo += ",\"DISPLAY\":\"" + Build.DISPLAY + "\"";

        phoneInfo += "}";
        return phoneInfo;
    }


    public static void sendNotificaiton(final String notificaitonName,final Map<String,String> map)
    {
        // Queued onto the GL thread so that the native postNotification runs there rather than on
        // the caller's thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                postNotification(notificaitonName,map);
            }
        });
    }

    public static void openUrl(final String url)
    {
        Activity cocos2dxActivity = (Activity) Cocos2dxActivity.getContext();
        // The view intent is started from the UI thread; the URL is parsed as given, with no
        // scheme check.
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                Cocos2dxActivity.getContext().startActivity(it);
            }
        });
    }

    public static void installApp(String appPath)
    {
        final String fileName=appPath;
        Activity cocos2dxActivity = (Activity) Cocos2dxActivity.getContext();
        cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The path is wrapped as a file Uri and tagged with the package-archive MIME type,
                // so the system offers an installer for it.
                intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                Cocos2dxActivity.getContext().startActivity(intent);
            }
        });
    }





    public static String pathToUri(String imagePath)
    {
        // Uri.parse keeps the string as it is, so the result is the path as File normalizes it,
        // with no scheme added, e.g. "/sdcard/a.png" stays "/sdcard/a.png".
        Uri uri = Uri.parse(new File(imagePath).toString());
        return uri.toString();
    }

    public static String getChannel()
    {


            String channel = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(getCocos2dxActivity().getAssets().open("channel.txt"),"UTF-8"));
                channel = reader.readLine();
                // An empty channel.txt yields "", while a missing or unreadable file yields null
                // from the catch below, so callers can tell the two apart.
                if (channel == null)
                    channel = "";
                reader.close();
            } catch (IOException e) {
                channel = null;
            }
            return channel;


    }


    public static String getChannelPfid()
    {

            String channel = "";
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(getCocos2dxActivity().getAssets().open("channelname"),"UTF-8"));
                channel = reader.readLine();
                // Unlike getChannel, both an empty and a missing channelname file give "", so this
                // never returns null.
                if (channel == null)
                    channel = "";
                reader.close();
            } catch (IOException e) {
                channel = "";
            }
            return channel;

    }

    public static boolean copyAssetFolder(AssetManager assetManager,
                                          String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;
            new File(toPath).mkdirs();
            // Entries containing a dot are treated as files, the rest as folders
            for (String file : files)
                if (file.contains("."))
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file,
                            toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/"
                            + file, toPath + "/" + file);
            // The results of all entries are ANDed, and copying goes on after a failure: with
            // three entries where the second fails, true & false & true gives false. An empty
            // listing copies nothing and returns true after creating the folder.
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        boolean res = false;
        try {
            in = assetManager.open(fromAssetPath);
            // The output stream opens with append set to false, so an existing file at toPath is
            // overwritten from the start.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath, false);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Streams are closed here only on failure; close errors are ignored so the method
            // still returns false.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
        return res;
    }

    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];

        int read;
        // Only the count actually read is written, so a 2500-byte asset is copied as 1024, 1024
        // and 452 bytes.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    public static Cocos2dxActivity getCocos2dxActivity() {
        return (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    /**
     * FileName is the destination directory that the asset folder at filePath is copied into.
     */
    public static void copyFileToPath(String filePath, String FileName) {
        AssetManager assetManager = Cocos2dxActivity.getContext().getAssets();
        copyAssetFolder(assetManager, filePath, FileName);
    }
    public static String getPackageName(){
        String packageName=null;
        try {
            // Returns null rather than throwing if the context lookup fails.
            packageName=Cocos2dxActivity.getContext().getPackageName();
        }catch (Exception e){}

        return packageName;
    }
    public static String getVersionName(){
        String versionName=null;
        try {
            String pkName=Cocos2dxActivity.getContext().getPackageName();
            versionName=Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(pkName, 0).versionName;
        }catch (Exception e){}

        return versionName;
    }
    public static String getVersionCode(){
        String versionCode=null;
        try {
            String pkName=Cocos2dxActivity.getContext().getPackageName();
            int code=Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(pkName, 0).versionCode;
            // The integer code becomes its decimal string, e.g. 42 gives "42"; any failure leaves
            // null.
            versionCode=""+code;
        }catch (Exception e){}

        return versionCode;
    }
    public static void sendUmengCustomEvent(String event){
        // Reports the event name through the analytics library's MobclickAgent, using the activity
        // context.
        MobclickAgent.onEvent(Cocos2dxActivity.getContext(),event);
    }

    public static void copyStringToClipBoard(String str){
            ClipboardManager cmb = ( ClipboardManager )  Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Leading and trailing whitespace is dropped before copying, so "  abc \n" is stored
            // as "abc".
            cmb.setText(str.trim());
    }

    /**
     * Implemented in native code; sendNotificaiton calls it on the GL thread with the same name
     * and map.
     */
    public native static void postNotification(String notificationName, Map<String, String> map);

}
