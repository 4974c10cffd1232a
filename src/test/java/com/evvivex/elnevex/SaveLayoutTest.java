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

@RunWith(RobolectricTestRunner.class)
public class SaveLayoutTest {

	@Test
	public void theSavedLayoutIsReadBackAsThePreset() throws Exception {
		start();
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("org.example.clock", "org.example.clock.Main"));
		preset("default_workspace.xml", "<favorites>"
				+ "<oldwidget launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\" launcher:spanX=\"3\""
				+ " launcher:spanY=\"1\" launcher:oldwidgetid=\"5\"/>"
				+ "<favorite launcher:screen=\"3\" launcher:x=\"0\" launcher:y=\"1\" launcher:appstyle=\"2\""
				+ " launcher:packageName=\"org.example.clock\" launcher:className=\"org.example.clock.Main\"/>"
				+ "</favorites>");
		ElneVex launcher = home();
		launcher.findViewById(R.id.save_layout).performClick();

		File saved = new File(Environment.getExternalStorageDirectory(), "jjzm/ElneVex/default_workspace.xml");
		preset("default_workspace.xml", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		LauncherApplication.getInstance().getModel()
				.clearItems(DeskItemProvider.getDatabaseHelper(app()).getWritableDatabase());
		home();

		assertEquals(2, ElneVexModel.workspaceItems.size());
		OldExtraWidgetInfo widget = (OldExtraWidgetInfo) ElneVexModel.workspaceItems.get(0);
		assertEquals(5, widget.appWidgetId);
		assertEquals(3, widget.spanX);
		ItemInfo clock = ElneVexModel.workspaceItems.get(1);
		assertEquals(3, clock.mAppSort);
		assertEquals(2, ((com.evvivex.elnevex.info.ShortcutInfo) clock).appStyle);
	}
}
