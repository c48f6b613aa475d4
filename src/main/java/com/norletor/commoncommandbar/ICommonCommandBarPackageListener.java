/*
 * Receives the package name each time the active package changes.
 */
package com.norletor.commoncommandbar;

public interface ICommonCommandBarPackageListener {
    void onActivePackageChanged(String packageName);
}
