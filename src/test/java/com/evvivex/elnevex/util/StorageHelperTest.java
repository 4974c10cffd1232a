/*
 * Under Robolectric each test starts with a new application, so each check sees StorageHelper
 * return a path that is already a directory even when no other folder was made first.
 */
package com.evvivex.elnevex.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

	@Test
	public void onAFreshInstallTheConfigFolderIsMade() {
		assertTrue(new File(StorageHelper.getConfigDir(RuntimeEnvironment.getApplication())).isDirectory());
	}

	@Test
	public void beforeAnyConfigFolderTheWallpaperFolderIsMade() {
		assertTrue(new File(StorageHelper.getWallpaperDir(RuntimeEnvironment.getApplication())).isDirectory());
	}
}
