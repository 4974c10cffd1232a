/*
 * Round-trips the home's layout through its save button. The layout is written to
 * jjzm/ElneVex/default_workspace.xml on external storage, copied into files/ as the device preset,
 * the stored items are cleared, and a fresh home is built. The tests check that an old widget and
 * a styled shortcut keep their fields, that the default layout keeps its titles apart from the
 * contact cells, and that a saved widget entry parses as XML.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.OldExtraWidgetInfo;
import com.evvivex.elnevex.provider.DeskItemProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class SaveLayoutTest {

	@Test
	public void theSavedLayoutIsReadBackAsThePreset() throws Exception {
		// There is no @Before here, so each test calls start itself.
		start();
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("org.example.clock", "org.example.clock.Main"));
		// The old widget has id 5 and spans 3 by 1 on screen 0. The clock favorite is on screen 3
		// with appstyle 2.
		preset("default_workspace.xml", "<favorites>"
				+ "<oldwidget launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\" launcher:spanX=\"3\""
				+ " launcher:spanY=\"1\" launcher:oldwidgetid=\"5\"/>"
				+ "<favorite launcher:screen=\"3\" launcher:x=\"0\" launcher:y=\"1\" launcher:appstyle=\"2\""
				+ " launcher:packageName=\"org.example.clock\" launcher:className=\"org.example.clock.Main\"/>"
				+ "</favorites>");
		saveAndRestart(home());

		// The widget is expected first and the clock second. The clock comes back with mAppSort 3
		// and appStyle 2, matching its preset.
		assertEquals(2, ElneVexModel.workspaceItems.size());
		OldExtraWidgetInfo widget = (OldExtraWidgetInfo) ElneVexModel.workspaceItems.get(0);
		assertEquals(5, widget.appWidgetId);
		assertEquals(3, widget.spanX);
		ItemInfo clock = ElneVexModel.workspaceItems.get(1);
		assertEquals(3, clock.mAppSort);
		assertEquals(2, ((com.evvivex.elnevex.info.ShortcutInfo) clock).appStyle);
	}

	@Test
	public void aHomeRebuiltFromTheSavedLayoutShowsTheDefaultTitles() throws Exception {
		start();
		ElneVex launcher = home();
		List<String> titles = titles(launcher);
		titles.removeAll(Collections.singleton("添加联系人")); // the writer leaves the contact cells out
		// The rebuilt home's titles must equal the originals minus 添加联系人, in the same order.
		assertEquals(titles, titles(saveAndRestart(launcher)));
	}

	@Test
	public void theSavedLayoutOfAWidgetIsWellFormedXml() throws Exception {
		start();
		preset("default_workspace.xml", "<favorites><oldwidget launcher:screen=\"0\" launcher:x=\"0\""
				+ " launcher:y=\"0\" launcher:spanX=\"3\" launcher:spanY=\"1\" launcher:oldwidgetid=\"5\"/></favorites>");
		home().findViewById(R.id.save_layout).performClick();
		// parse throws on malformed XML, so the test fails if the saved file is not well formed;
		// no assertion is needed.
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(Environment.getExternalStorageDirectory(), "jjzm/ElneVex/default_workspace.xml"));
	}

	/** Saves the layout from the edit bar, then starts the home from the saved file as the preset. */
	private static ElneVex saveAndRestart(ElneVex launcher) throws Exception {
		// Saving happens through the edit bar's button on the given home.
		launcher.findViewById(R.id.save_layout).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "jjzm/ElneVex/default_workspace.xml");
		preset("default_workspace.xml", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// Clearing the stored items leaves the new home no saved rows, so it loads from the copied
		// preset.
		LauncherApplication.getInstance().getModel()
				.clearItems(DeskItemProvider.getDatabaseHelper(app()).getWritableDatabase());
		return home();
	}
}
