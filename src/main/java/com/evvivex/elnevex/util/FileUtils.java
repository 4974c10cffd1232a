package com.evvivex.elnevex.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that copy files, directory trees and streams. Failures are printed and reported
 * as a false result rather than thrown, except by copyDirectory(srcDir, desDir), which throws.
 */
public class FileUtils
{
	/**
	 * Copy directory.
	 *
	 * @param srcDir the source directory
	 * @param desDir the destination directory
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void copyDirectory(String srcDir, String desDir) throws IOException
	{
		// With supported set to true, only files named elnevex.db are copied, at every depth
		// of the tree.
		if (!copyDirectory(srcDir, desDir, true))
		{
			throw new IOException("Failed to copy " + srcDir + " to " + desDir);
		}
	}

	/**
	 * Copy directory.
	 *
	 * @param srcDir    the source directory
	 * @param desDir    the destination directory
	 * @param supported whether to copy only the launcher database file
	 * @return true, if successful
	 */
	public static boolean copyDirectory(String srcDir, String desDir, boolean supported)
	{
		boolean result = true;
		File desFile = new File(desDir);
		// A plain file at the destination path is deleted and replaced by a directory. mkdir
		// creates only the last path element, so the parent must already exist.
		if (!desFile.isDirectory())
		{
			desFile.delete();
			desFile.mkdir();
		}
		else if (!desFile.exists())
		{
			desFile.mkdir();
		}
		File srcFile = new File(srcDir);
		File[] fileArr = srcFile.listFiles();
		// null when the source is missing or cannot be listed
		if (fileArr == null)
		{
			return false;
		}
		for (File file : fileArr)
		{
			if (file.isFile())
			{
				if (supported)
				{
					if ("elnevex.db".equals(file.getName()))
					{
						result = result & copyFile(file, new File(desFile.getAbsolutePath() + File.separator + file.getName()));
					}
					else if ("elnevex.db".equals(file.getName()))
					{
						result = result & copyFile(file, new File(desFile.getAbsolutePath() + File.separator + file.getName()));
					}
				}
				else
				{
					result = result & copyFile(file, new File(desFile.getAbsolutePath() + File.separator + file.getName()));
				}
			}
			else if (file.isDirectory())
			{
				// Subdirectories recurse with the same filter. The non-short-circuit & lets
				// copying go on after a failure while still leaving result false.
				result = result & copyDirectory(srcDir + "/" + file.getName(), desDir + "/" + file.getName(), supported);
			}
		}
		return result;
	}

	/**
	 * Copy file.
	 *
	 * @param file the source file
	 * @param desFile the destination file
	 * @return true, if successful
	 */
	public static boolean copyFile(File file, File desFile)
	{
		// Returns false without creating desFile when the source is null or does not exist.
		boolean bResult = false;
		if (file != null && file.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				bResult = copyStream(fis, desFile);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
		}
		return bResult;
	}

	/**
	 * Copy stream.
	 *
	 * @param is the input stream
	 * @param desFile the destination file
	 * @return true, if successful
	 */
	public static boolean copyStream(InputStream is, File desFile)
	{
		boolean bResult = false;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;

		// This takes ownership of is: it is closed on every path, even when desFile cannot be
		// opened.
		bis = new BufferedInputStream(is);
		try
		{
			// An existing desFile is truncated. A failure partway through leaves a partial file
			// and returns false.
			fos = new FileOutputStream(desFile);
			bos = new BufferedOutputStream(fos);
			byte[] bArr = new byte[5120];
			int n = -1;
			while ((n = bis.read(bArr)) != -1)
			{
				bos.write(bArr, 0, n);
			}
			bResult = true;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// bos is flushed and closed before fos so buffered bytes reach the file. Closing bos
			// also closes fos, so the later fos.close() repeats it.
			if (bos != null)
			{
				try
				{
					bos.flush();
					bos.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

		return bResult;
	}

	/**
	 * Copy raw database.
	 *
	 * @param context the context
	 * @param rawId the raw identifier
	 * @throws Exception the exception
	 */
	public static void copyRawToDatabase(Context context, int rawId) throws Exception
	{
		// The stream is closed by copyStream, and any existing elnevex.db is overwritten. A
		// failed copy does not throw here, because copyStream returns false instead.
		InputStream is = context.getResources().openRawResource(rawId);
		String name = "elnevex.db";
		File databasePath = context.getDatabasePath(name);
		copyStream(is, databasePath);
	}

}
