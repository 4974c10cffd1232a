package com.evvivex.elnevex.util;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMissingSourceFolderIsAFailedCopy() {
		assertFalse(FileUtils.copyDirectory(new File(folder.getRoot(), "missing").getPath(),
				new File(folder.getRoot(), "copy").getPath(), true));
	}
}
