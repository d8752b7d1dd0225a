/*
 * Settings table page that adds file creation, delegated to AboutPage, and a readable app version
 * label.
 */
package com.jalriro.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalriro.jsenv.EventLoop;

public class SettingsSimpleTablePage extends SimpleTablePage {

    public String createFile() {
        return AboutPage.createFile();
    }

    public String getPackageVersion()
    {
        final SimpleTableFragment fragment = (SimpleTableFragment)getFragment();

        String version_label = "Unknown";
        try {
            final PackageManager manager = EventLoop.getActivity().getPackageManager();
            final PackageInfo package_info = manager.getPackageInfo(EventLoop.getActivity().getPackageName(), 0);
            // Formats the label as the version name, a space, 'r' and the version code; any
            // exception leaves it as 'Unknown'.
            version_label = String.format("%s r%d", package_info.versionName, package_info.versionCode);
        }
        catch (Exception ex) {
        }
        return version_label;
    }
}
