/*
 * Grants a collaboration coupon when a companion app package is installed on the device.
 * checkPeter skips the grant during the tutorial, when the user's collaboration list already
 * contains peter, or when the package is missing. Otherwise it calls
 * CollaborationManager.Logic.addCollaborationCoupon.
 */
package com.quatera.school;

import android.content.pm.PackageManager;

import com.quatera.school.framework.CollaborationManager;
import com.quatera.school.framework.RootStage;

public class CollaborationManagerImpl implements CollaborationManager {
    private static final String PETER_PACKAGE = "com.quatera.android.peter";
    private AndroidLauncher androidLauncher;
    private RootStage rootStage;

    public CollaborationManagerImpl(final AndroidLauncher androidLauncher, final RootStage rootStage) {
        this.androidLauncher = androidLauncher;
        this.rootStage = rootStage;
    }

    @Override
    public void checkPeter() {
        if(isTutorial()) return;
        if(rootStage.gameData.userData.collaboration.contains("peter")) return;
        if(!isInstall(PETER_PACKAGE)) return;
        CollaborationManager.Logic.addCollaborationCoupon(rootStage.gameData, "peter");
    }

    /**
     * Only NameNotFoundException counts as not installed; any package the manager can resolve
     * counts as installed.
     */
    private boolean isInstall(final String packageName) {
        try {
            androidLauncher.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isTutorial() {
        // Progress strictly between 0 and 100 counts as in the tutorial, so 50 skips the check
        // while 0 or 100 does not.
        return rootStage.gameData.coreData.tutorial_progress > 0 && rootStage.gameData.coreData.tutorial_progress < 100;
    }
}
