/*
 * Checks two failure paths of FileUtils.copyDirectory. The three-argument form gives false for a
 * missing source. The two-argument form throws IOException when the source holds elnevex.db and
 * the destination cannot be made.
 */
package com.evvivex.elnevex.util;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtilsTest {

	/**
	 * The rule gives each test a new folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMissingSourceFolderIsAFailedCopy() {
		assertFalse(FileUtils.copyDirectory(new File(folder.getRoot(), "missing").getPath(),
				new File(folder.getRoot(), "copy").getPath(), true));
	}

	@Test(expected = IOException.class)
	public void aDatabaseThatIsNotCopiedThrows() throws IOException {
		File src = folder.newFolder("src");
		Files.write(new File(src, "elnevex.db").toPath(), new byte[] { 1 });
		// the destination's parent is missing, so no folder is made for the copy
		FileUtils.copyDirectory(src.getPath(), new File(folder.getRoot(), "backup/db").getPath());
	}
}
