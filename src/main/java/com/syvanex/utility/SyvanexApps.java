/*
 * Holds a table of promoted apps (id, display name, package name, icon and poster resource) and
 * opens store pages for them. Instance methods look entries up by id in SyvanexApplicationList,
 * and goApplication turns an id into a package name and launches a view intent. The static go
 * methods each open one fixed listing. They choose between the Amazon store web page and the
 * market: URI scheme according to TargetMarket.isForAmazon. getMarketString reads a MARKET_NAME
 * value from the app's manifest meta-data.
 */
package com.syvanex.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class SyvanexApps {
    /*
     * This is the class for all syvanex mobile apps promotion relevant data
     * like, application id, application name, icons, promotion images or banner...
     */

    public static final int KIDS_DOODLE = 130;
    /**
     * Ids are keys into SyvanexApplicationList and into SyvanexAd's priority list; MIRROR_DRAW has
     * no table row, so lookups for it find nothing.
     */
    public static final int PAINT_JOY = 131;
    public static final int SKETCH_LOVER = 132;
    public static final int MIRROR_DRAW = 133;
    public static final int KALEIDO = 134;
    public static final int COLORINGBOOK_S1 = 135;
    
    /**
     * This is a non-static inner class, so every AppItem is tied to a SyvanexApps instance, which is
     * why the list is an instance field.
     */
    public class AppItem {
        /**
         * mIconId is 0 in every row of the table below; mPostId is the drawable SyvanexAd shows as
         * the poster.
         */
        public int mId;
        public String mAppName;
        public String mPackageName; // package name
        public int mIconId;
        public int mPostId;

        public AppItem(int id, String appname, String packagename, int icon, int post) {
            mId = id;
            mAppName = appname;
            mPackageName = packagename;
            mIconId = icon;
            mPostId = post;
        }
    }

    /**
     * Built per instance, so each new SyvanexApps rebuilds the five rows; ids should stay unique,
     * since getAppPackageName returns the first match.
     */
    public AppItem[] SyvanexApplicationList = {
        new AppItem(KIDS_DOODLE, "Kids Doodle", "com.bejoymobile.dookid", 0, R.drawable.kidsdoodle),
        new AppItem(PAINT_JOY, "Paint Joy", "com.syvanex.minipaint", 0, R.drawable.paintjoy),
        new AppItem(SKETCH_LOVER, "Sketch Lover", "com.syvanex.sketchmovie1", 0, R.drawable.sketchlover),
        new AppItem(KALEIDO, "Kaleidoscope", "com.bejoymobile.kidsdoodle.kaleido", 0, R.drawable.kaleidoscope),
        new AppItem(COLORINGBOOK_S1, "Coloring Book", "com.syvanex.coloring.s1", 0, R.drawable.colorbook_s1),
    };

    /**
     * Linear scan that stops at the first row whose id matches and returns its package name, or
     * null when none does, e.g. for MIRROR_DRAW.
     */
    public String getAppPackageName(int id) {
        String mPackageName = null;
        for (int i = 0; i < SyvanexApplicationList.length; i++) {
            if (SyvanexApplicationList[i].mId == id) {
                mPackageName = SyvanexApplicationList[i].mPackageName;
                break;
            }
        }
        return mPackageName;
    }

    /**
     * Scans the whole table without stopping, so if two rows shared an id the later row's poster
     * would win; an unknown id gives 0, which is not a valid resource id.
     */
    public int getAppPosterId(int id) {
        int post = 0;
        for (int i = 0; i < SyvanexApplicationList.length; i++) {
            if (SyvanexApplicationList[i].mId == id) {
                post = SyvanexApplicationList[i].mPostId;
            }
        }
        return post;
    }
    
 
    // use amazon store is it's a kindle related product
    public static final void goSyvanexApps(Context mContext){
        // The Amazon branch opens a web page for one fixed package with showAll set, while the
        // other branch runs a market search for the publisher's apps.
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.bejoymobile.dookid&showAll=1");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {
            Uri uri =  Uri.parse("market://search?q=pub:Syvanex Mobile");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    
    /**
     * Opens the store listing of the running app itself, built from the context's own package
     * name.
     */
    public static final void goThisApp(Context mContext) {
        if (TargetMarket.isForAmazon(mContext)) {
            String url = "http://www.amazon.com/gp/mas/dl/android?p=" + mContext.getPackageName();
            Uri uri =   Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {
            String url = "market://details?id=" + mContext.getPackageName();
            Uri uri =  Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    
    /**
     * Does nothing for an id with no table row; otherwise it builds the listing from the package
     * name for whichever store TargetMarket selects. No new-task flag is set, so the context
     * should be an Activity. A device with no handler for the URI makes startActivity throw
     * ActivityNotFoundException.
     */
    public void goApplication(Context context, int appId) {
        String packagename = getAppPackageName(appId);
        if (packagename != null) {
            if (TargetMarket.isForAmazon(context)) {
                Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packagename);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(it);
            } else {
                Uri uri =  Uri.parse("market://details?id=" + packagename);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(it);
            }
        }
    }
    
    /**
     * Like the other static go methods, this ignores the table and hard-codes the package in both
     * branches, so a package change must be made here and in SyvanexApplicationList alike.
     */
    public static final void goKidsDoodle(Context mContext){
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.bejoymobile.dookid");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {  
            Uri uri =  Uri.parse("market://details?id=com.bejoymobile.dookid");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    public static final void goMirrorDraw(Context mContext){
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.bejoymobile.kidsdoodle.mirror");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {  
            Uri uri =  Uri.parse("market://details?id=com.bejoymobile.kidsdoodle.mirror");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    public static final void goSketchMovie(Context mContext){
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.syvanex.sketchmovie1");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {  
            Uri uri =  Uri.parse("market://details?id=com.syvanex.sketchmovie1");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    public static final void goPaintJoy(Context mContext){
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.syvanex.minipaint");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {  
            Uri uri =  Uri.parse("market://details?id=com.syvanex.minipaint");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }
    
    /**
     * This package has no row in SyvanexApplicationList, so goApplication cannot open it.
     */
    public static final void goPaintJoyPro(Context mContext){
    	if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.syvanex.paintjoy");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {  
            Uri uri =  Uri.parse("market://details?id=com.syvanex.paintjoy");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }

    public static final void goKaleido(Context mContext) {
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.bejoymobile.kidsdoodle.kaleido");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {
            Uri uri =  Uri.parse("market://details?id=com.bejoymobile.kidsdoodle.kaleido");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }

    public static final void goColoringBook(Context mContext) {
        if (TargetMarket.isForAmazon(mContext)) {
            Uri uri =  Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.syvanex.coloring.s1");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        } else {
            Uri uri =  Uri.parse("market://details?id=com.syvanex.coloring.s1");
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            mContext.startActivity(it);
        }
    }


    /**
     * Reads MARKET_NAME from this app's manifest meta-data, and a bundle without the key yields
     * null. If the package lookup fails, the value falls back to GOOGLE_MARKET. If there is no
     * meta-data bundle, the exception from reading it is caught by the outer catch and the empty
     * string is returned.
     */
    private String getMarketString(Context context) {
        String value = "";
        try {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                value = aBundle.getString("MARKET_NAME");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                value = "GOOGLE_MARKET";
            }
        } catch (Throwable t) {
        }
        return value;
    }


}
