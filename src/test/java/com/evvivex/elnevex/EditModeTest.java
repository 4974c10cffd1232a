/*
 * Exercises the home's edit mode. A long press on a cell enters it, the edit bar's buttons move or
 * delete the selected cell, and the moves persist into a home built afterwards. setUp clears the
 * singletons and opens one home; press clicks a view by id, used for the edit-bar buttons. The
 * tests also check which cells refuse deletion, reading the refusal from the toast's own text
 * view, and that buttons and cells are spoken as soon as they are pressed.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.view.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	private ElneVex launcher;
	private Workspace workspace;

	@Before
	public void setUp() throws Exception {
		start();
		launcher = home();
		workspace = launcher.getWorkspace();
	}

	/**
	 * Clicks a view of the home by id. The edit-bar buttons it is used for are pressed only after
	 * a long press has selected a cell.
	 */
	private void press(int id) {
		launcher.findViewById(id).performClick();
	}

	@Test
	public void aLongPressEditsAndCellsMoveAndAreDeletedAndTheChangeIsKept() {
		View phone = cell(launcher, "电话");
		// The phone cell's sort slot, read before any move so each later slot can be checked
		// against it.
		int slot = ((ItemInfo) phone.getTag()).mAppSort;
		phone.performLongClick();
		assertTrue(workspace.isEditMode());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_item_edit).getVisibility());
		// the selected cell grows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1.07f, phone.getScaleX(), 0.001f);

		// Moving down swaps the selected cell with the next one. If slot were 2, 电话 would become 3
		// and 短信, which held 3, would become 2.
		press(R.id.btn_down);
		assertEquals(slot + 1, ((ItemInfo) cell(launcher, "电话").getTag()).mAppSort);
		assertEquals(slot, ((ItemInfo) cell(launcher, "短信").getTag()).mAppSort);

		// in edit mode a tap selects instead of starting
		cell(launcher, "音乐").performClick();
		assertNull(started(launcher));
		// btn_up now acts on 音乐, the cell just tapped, not on 电话. The slots checked after the
		// rebuild (音乐 14, 日历 15) follow from this move.
		press(R.id.btn_up);
		press(R.id.btn_cancel);
		assertFalse(workspace.isEditMode());
		assertEquals(View.GONE, launcher.findViewById(R.id.layout_item_edit).getVisibility());

		// A new home built from scratch reads the layout back, so these checks show the moves were
		// stored and not only drawn.
		ElneVex again = home();
		assertEquals(slot + 1, ((ItemInfo) cell(again, "电话").getTag()).mAppSort);
		assertEquals(14, ((ItemInfo) cell(again, "音乐").getTag()).mAppSort);
		assertEquals(15, ((ItemInfo) cell(again, "日历").getTag()).mAppSort);
	}

	@Test
	public void thisAppsScreensAndTheFirstContactCellsStayButOtherCellsGo() {
		// The model list is static, so its size is taken after this test's home has loaded. It
		// serves as the baseline for both refused and undone deletions.
		int cells = ElneVexModel.workspaceItems.size();
		cell(launcher, "电话").performLongClick();
		press(R.id.btn_delete);
		assertEquals(launcher.getString(R.string.delete_fail_systemapp), toastText());

		cell(launcher, "添加联系人").performLongClick();
		press(R.id.btn_delete);
		assertEquals(launcher.getString(R.string.delete_fail_contact_add), toastText());
		// Neither refused delete removed an item from the model.
		assertEquals(cells, ElneVexModel.workspaceItems.size());

		// an app put on the home from the app list can go
		LauncherApplication.getInstance().getModel().addAppShortcut(
				new com.evvivex.elnevex.info.ApplicationInfo(
						new android.content.ComponentName("org.example", "org.example.Main"), "例子", null));
		// an unstyled cell takes the last style's background, not the first contact cell's
		assertSame(cell(launcher, "更多应用").getBackground(), cell(launcher, "例子").getBackground());
		// Deleting the added app removes its cell from both the current home and a newly built
		// one. The model count returns to the baseline because the one added item is gone.
		cell(launcher, "例子").performLongClick();
		press(R.id.btn_delete);
		assertNull(cell(launcher, "例子"));
		assertNull(cell(home(), "例子"));
		assertEquals(cells, ElneVexModel.workspaceItems.size());
	}

	@Test
	public void theEditButtonsSpeakWhenPressed() {
		cell(launcher, "电话").performLongClick();
		// Only setPressed(true) is called, with no click. The spoken text is the button's string;
		// for a cell it is the cell's title.
		launcher.findViewById(R.id.btn_down).setPressed(true);
		assertEquals(launcher.getString(R.string.move_down), lastSpoken());
		cell(launcher, "短信").setPressed(true);
		assertEquals("短信", lastSpoken());
	}

	/**
	 * Reads the text view inside the latest toast's custom view, so each call sees only the most
	 * recent refusal.
	 */
	private static String toastText() {
		return ((android.widget.TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.toast_textview)).getText().toString();
	}
}
