/*
 * Lists the installed packages that are neither system apps nor updates to system apps. It then
 * answers whether a given package, named directly or by a SyvanexApps id, is among them. Every
 * query re-reads the package manager into one shared static list.
 */
package com.syvanex.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledPackage {

	/**
	 * Shared by all callers and cleared and refilled on each lookup, so a list returned earlier
	 * changes under its holder when the next lookup runs.
	 */
	private static List<String> installedPackageNames = new ArrayList<String>();
    
    /* find all the installed packagenames on cell but doesn't include system apps */
    public static List<String> getInstalledPackageNames(Context context) {
        installedPackageNames.clear();
        List<ApplicationInfo> applicationInfos = context.getPackageManager().getInstalledApplications(0);
        // A null or empty result leaves the cleared list empty, so every membership check then
        // answers false.
        if (null == applicationInfos || applicationInfos.size()<= 0) {
            } else {
                for (final ApplicationInfo applicationInfo : applicationInfos) {
                    if (applicationInfo.packageName != null) {
                        // check it's not a system app
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // not a system app
                           // check it's not updated_system_app
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) { // not updated system app
                                    installedPackageNames.add(applicationInfo.packageName);
                            }
                        }
                    }
                }
            }
            
        return installedPackageNames;
    }


    /**
     * An id missing from the SyvanexApps table maps to a null name, which the list never holds
     * because null package names are skipped, so the answer is false.
     */
    public static boolean isTargetAppInstalled(Context context, int appId) {
    	SyvanexApps syvanexApps = new SyvanexApps();
    	String packagename = syvanexApps.getAppPackageName(appId);
	    List<String> packageList = InstalledPackage.getInstalledPackageNames(context);
	    return packageList.contains(packagename);
    }

    public static boolean isTargetAppInstalled(Context context, String targetAppPackageName) {
        List<String> packageList = InstalledPackage.getInstalledPackageNames(context);
        return packageList.contains(targetAppPackageName);
    }

}
