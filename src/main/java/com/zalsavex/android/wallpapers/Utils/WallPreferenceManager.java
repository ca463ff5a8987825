/*
 * Saves and reads settings in one private SharedPreferences file named by
 * SharedPrefFiles.CUSTOMIZE_SETTINGS, keyed by the toString of each SharedPrefKeys value. Reads
 * fall back to per-key defaults computed in the getDefault helpers. Some of those defaults come
 * from app resources, and some are built by joining the ImagesUrls arrays into one string. Each
 * save uses commit, which writes on the calling thread. ListBuddies.getAppContext must supply a
 * context before any method here is called.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavex.android.wallpapers.ListBuddies;
import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.provider.ImagesUrls;
import com.zalsavex.android.wallpapers.provider.SharedPrefFiles;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;

public class WallPreferenceManager {


    /**
     * commit writes synchronously and returns a success flag, which is not checked here;
     * saveString and saveFloat follow the same pattern.
     */
    public static void saveInt(SharedPrefKeys prefKey, int progress) {
        SharedPreferences customize_pref = getCustomizePref();

        SharedPreferences.Editor editor = customize_pref.edit();
        editor.putInt(prefKey.toString(), progress);
        editor.commit();
    }

    public static void saveString(SharedPrefKeys prefKey, String string) {
        SharedPreferences customize_pref = getCustomizePref();

        SharedPreferences.Editor editor = customize_pref.edit();
        editor.putString(prefKey.toString(), string);
        editor.commit();
    }

    public static void saveFloat(SharedPrefKeys prefKey, float change) {
        SharedPreferences customize_pref = getCustomizePref();

        SharedPreferences.Editor editor = customize_pref.edit();
        editor.putFloat(prefKey.toString(), change);
        editor.commit();
    }

    /**
     * The default applies only while the key is absent; for example, an unsaved SPEED_PROGRESS
     * reads as 2.
     */
    public static int getIntValue(SharedPrefKeys prefKey) {
        SharedPreferences customize_pref = getCustomizePref();
        int defaultValue = getDefaultValue(prefKey);
        return customize_pref.getInt(prefKey.toString(), defaultValue);
    }

    /**
     * For example, an unsaved LEFT_PANEL_NAME reads as the select_category resource string.
     */
    public static String getString(SharedPrefKeys prefKey) {
        SharedPreferences customize_pref = getCustomizePref();
        String defaultValue = getDefaultStringValue(prefKey);
        return customize_pref.getString(prefKey.toString(), defaultValue);
    }

    /**
     * An unsaved LEFT_SIZE_SPINNER reads as the pixel size of item_height_tall, converted to a
     * float.
     */
    public static float getFloatValue(SharedPrefKeys prefKey) {
        SharedPreferences customize_pref = getCustomizePref();
        float defaultValue = getDefaultFloatValue(prefKey);
        return customize_pref.getFloat(prefKey.toString(), defaultValue);
    }

    /**
     * Looked up again on each call; Android caches SharedPreferences instances by name within a
     * process, so this returns the same object each time.
     */
    private static SharedPreferences getCustomizePref() {
        return ListBuddies.getAppContext().getSharedPreferences(SharedPrefFiles.CUSTOMIZE_SETTINGS.toString(), Context.MODE_PRIVATE);
    }

    private static String getDefaultStringValue(SharedPrefKeys prefKey) {
        // A key with no case below gets an empty string.
        String defaultValue = "";
        // Only one case runs per call, so this builder starts empty for whichever list it joins.
        StringBuilder builder = new StringBuilder();
        switch (prefKey) {
            case LEFT_PANEL_CONTENT:
                // Each URL is followed by ';', so two URLs "u1" and "u2" become "u1;u2;",
                // including the trailing separator.
                for (String string : ImagesUrls.imageUrls_left) {
                    builder.append(string);
                    builder.append(";");
                }
                defaultValue = builder.toString();
                break;
            case RIGHT_PANEL_CONTENT:
                for (String string : ImagesUrls.imageUrls_right) {
                    builder.append(string);
                    builder.append(";");
                }
                defaultValue = builder.toString();
                break;
            case LEFT_PANEL_NAME:
                defaultValue = ListBuddies.getAppContext().getResources().getString(R.string.select_category);
                break;
            case RIGHT_PANEL_NAME:
                defaultValue = ListBuddies.getAppContext().getResources().getString(R.string.select_category);
                break;
            // The dream panels reuse the same URL arrays as the left and right panels.
            case DREAM_LEFT_PANEL_CONTENT:
                for (String string : ImagesUrls.imageUrls_left) {
                    builder.append(string);
                    builder.append(";");
                }
                defaultValue = builder.toString();
                break;
            case DREAM_RIGHT_PANEL_CONTENT:
                for (String string : ImagesUrls.imageUrls_right) {
                    builder.append(string);
                    builder.append(";");
                }
                defaultValue = builder.toString();
                break;
            case DREAM_LEFT_PANEL_NAME:
                defaultValue = ListBuddies.getAppContext().getResources().getString(R.string.select_category);
                break;
            case DREAM_RIGHT_PANEL_NAME:
                defaultValue = ListBuddies.getAppContext().getResources().getString(R.string.select_category);
                break;
            case PREVIOUS_JSON_INFO:
                // The default used before any category JSON has been saved.
                defaultValue = getDefaultJSONSstring();
                break;
            case LIVE_WALLPAPER_CONTENT:
                // The live wallpaper content defaults to the right-hand URL set.
                for (String string : ImagesUrls.imageUrls_right) {
                    builder.append(string);
                    builder.append(";");
                }
                defaultValue = builder.toString();
                break;
            case LIVE_WALLPAPER_CONTENT_NAME:
                defaultValue = ListBuddies.getAppContext().getResources().getString(R.string.authors_picks);
                break;
        }
        return defaultValue;
    }

    private static int getDefaultValue(SharedPrefKeys prefKey) {
        // A key with no case below, like those set to 0 explicitly, reads as 0.
        int defaultValue = 0;
        switch (prefKey) {
            case GAP_PROGRESS:
                // getDimensionPixelSize converts the dimension resource to whole pixels for the
                // screen's density.
                defaultValue = ListBuddies.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists);
                break;
            case SPEED_PROGRESS:
                defaultValue = 2;
                break;
            case DIV_HEIGHT_PROGRESS:
                defaultValue = ListBuddies.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists);
                break;
             case LEFT_SPINNER_POSITION:
                defaultValue = 2;
                 break;
            case RIGHT_SPINNER_POSITION:
                defaultValue = 1;
                break;
             case MANUAL_SCROLL_POSITION:
                defaultValue = 0;
                 break;
            case AUTO_SCROLL_POSITION:
                defaultValue = 2;
                break;
            case USE_CACHE:
                defaultValue = 1;
                break;
            case CACHE_CHANGED:
                defaultValue = 0;
                break;
            case SHOW_SPLASH:
                defaultValue = 1;
                break;
            case FIRST_RUN:
                defaultValue = 0;
                break;
            case DIM_SEEKBAR_PROGRESS:
                defaultValue = 75;
                break;
            case DIM_SEEKBAR_SWITCH:
                defaultValue = 0;
                break;
        }
        return defaultValue;
    }

    /**
     * Unlike the other default helpers, this one is public.
     */
    public static float getDefaultFloatValue(SharedPrefKeys prefKey){
        // A key other than the two size spinners gets 0.
        float defaultValue = 0;
        switch (prefKey){
            case LEFT_SIZE_SPINNER:
                defaultValue = ListBuddies.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_height_tall);
                break;
            case RIGHT_SIZE_SPINNER:
                defaultValue = ListBuddies.getAppContext().getResources().getDimensionPixelSize(R.dimen.item_height_small);
                break;
        }
        return defaultValue;
    }

    /**
     * Holds nine category entries, each with category, object, icon, url and number fields,
     * written as one literal with unquoted names and values.
     */
    private static String getDefaultJSONSstring(){
        return "{categories:[{category:Author's favorites,object:default,icon:http://i.imgur.com/25iJU0X.jpg,url:https://wallpapers.example/Drop/master/default.json,number:1},{category:Abstract,object:abstract,icon:http://i.imgur.com/BI4v68Y.jpg,url:https://wallpapers.example/Drop/master/abstract.json,number:2},{category:Android,object:android,icon:http://i.imgur.com/4s5NFWs.jpg,url:https://wallpapers.example/Drop/master/android.json,number:3},{category:Black and white,object:black_and_white,icon:http://i.imgur.com/s3qiEBz.png,url:https://wallpapers.example/Drop/master/black_and_white.json,number:4},{category:Landscapes,object:landscapes,icon:http://i.imgur.com/VRXgxUB.jpg,url:https://wallpapers.example/Drop/master/landscapes.json,number:5},{category:Miscellaneous,object:miscellaneous,icon:http://i.imgur.com/IKUJM3e.jpg,url:https://wallpapers.example/Drop/master/miscellaneous.json,number:6},{category:Space,object:space,icon:http://i.imgur.com/vSSyaSC.jpg,url:https://wallpapers.example/Drop/master/space.json,number:6},{category:Urban,object:urban,icon:http://i.imgur.com/HEsUkP5.jpg,url:https://wallpapers.example/Drop/master/urban.json,number:7},{category: Weather,object:weather,icon:http://i.imgur.com/IKipOVD.jpg,url:https://wallpapers.example/Drop/master/weather.json,number:8}]}";
    }
}
