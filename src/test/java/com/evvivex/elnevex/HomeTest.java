/*
 * Checks how the home starts and what its cells do. The start activity hands over to the home
 * through a HOME-category intent, and the default layout's pages and cells are counted. Tapping an
 * app, web-page or empty contact cell starts a given activity. A device preset file in files/
 * replaces the default layout, while a broken one does not. Each test runs start first, builds its
 * own home, and reads started intents from the activity's shadow.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.evvivex.elnevex.view.CellLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	@Test
	public void startOpensTheHomeWithTheDefaultCells() {
		StartActivity startActivity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The intent StartActivity launched must carry CATEGORY_HOME and resolve through the
		// package manager to ElneVex.
		Intent next = started(startActivity);
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(ElneVex.class.getName(), app().getPackageManager().resolveActivity(next, 0).activityInfo.name);

		ElneVex launcher = home(next);
		// The application object is expected to point at the home just built.
		assertSame(launcher, LauncherApplication.getInstance().launcher);
		CellLayout first = (CellLayout) launcher.getWorkspace().getChildAt(0);
		// The default layout puts 12 cells on the first page and has two pages in all.
		assertEquals(12, first.getChildrenCount());
		assertNotNull(cell(launcher, "电话"));
		assertNotNull(cell(launcher, "更多应用"));
		assertEquals(2, launcher.getWorkspace().getChildCount());
	}

	@Test
	public void tappingAnAppCellStartsThatApp() {
		ElneVex launcher = home();
		cell(launcher, "电话").performClick();
		assertEquals("com.elnevex.phone.PhoneListActivity", started(launcher).getComponent().getClassName());
	}

	@Test
	public void theWebPagesHaveTheirCells() {
		ElneVex launcher = home();
		// Each pair is a cell title and the class name under com.evvivex.elnevex.h5 that tapping
		// it should start. started() removes the intent it returns, so each pass reads only its
		// own tap.
		String[][] pages = {{"搜索", "SearchActivity"}, {"阅读", "YueDuActivity"}, {"在线网址", "ZXWZActivity"}};
		for (String[] page : pages) {
			cell(launcher, page[0]).performClick();
			assertEquals("com.evvivex.elnevex.h5." + page[1], started(launcher).getComponent().getClassName());
		}
	}

	@Test
	public void anEmptyContactCellOpensThePicker() {
		ElneVex launcher = home();
		View empty = cell(launcher, "添加联系人");
		empty.performClick();
		Intent picker = started(launcher);
		assertEquals("com.evvivex.elnevex.contacts.ContactsListActivity", picker.getComponent().getClassName());
		// The default is false, so a missing extra fails the check.
		assertTrue(picker.getBooleanExtra("need_add_to_workspace", false));
	}

	@Test
	public void theDevicePresetComesBeforeTheDefault() throws Exception {
		ComponentName clock = new ComponentName("org.example.clock", "org.example.clock.Main");
		// Registering the clock lets the first favorite resolve. org.example.gone is never
		// registered.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(clock);
		// Of the two favorites only the clock's package exists, so the test expects exactly one
		// item and no default cells such as 电话.
		preset("default_workspace.xml", "<favorites>"
				+ "<favorite launcher:screen=\"9\" launcher:x=\"0\" launcher:y=\"3\""
				+ " launcher:packageName=\"org.example.clock\" launcher:className=\"org.example.clock.Main\"/>"
				+ "<favorite launcher:screen=\"10\" launcher:packageName=\"org.example.gone\""
				+ " launcher:className=\"org.example.gone.Main\"/>"
				+ "</favorites>");
		ElneVex launcher = home();
		assertEquals(1, ElneVexModel.workspaceItems.size());
		assertNull(cell(launcher, "电话"));
		// Tapping the preset's only shortcut must start exactly the clock component.
		launcher.getWorkspace().getShortcutView(0, 0, 3).performClick();
		assertEquals(clock, started(launcher).getComponent());
	}

	@Test
	public void aBrokenDevicePresetLeavesNoHalfLayoutButTheDefault() throws Exception {
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(
				new ComponentName("org.example.clock", "org.example.clock.Main"));
		// The XML ends in an unclosed element. The test expects the default layout's 22 items, so
		// the clock favorite parsed before the break is not kept with them.
		preset("default_workspace.xml", "<favorites>"
				+ "<favorite launcher:screen=\"9\" launcher:packageName=\"org.example.clock\""
				+ " launcher:className=\"org.example.clock.Main\"/><favorite");
		ElneVex launcher = home();
		assertEquals(22, ElneVexModel.workspaceItems.size());
		assertNotNull(cell(launcher, "电话"));
	}
}
