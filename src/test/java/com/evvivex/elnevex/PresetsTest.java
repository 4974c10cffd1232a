/*
 * Checks that the home reads the config and factory preset files from files/. One test writes
 * config.xml and expects its values in static fields of PresetLoader and LauncherPrefs. The other
 * writes factory.xml and expects a code extra to start the matching activity or send the matching
 * broadcast. tearDown restores every static the config test changes.
 */
package com.evvivex.elnevex;

import static com.evvivex.elnevex.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.util.LauncherPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	/** The statics outlive the test: later tests get the defaults back. */
	@After
	public void tearDown() {
		PresetLoader.phoneCount = 1;
		LauncherPrefs.textSizeLarge = 15;
		LauncherPrefs.textSizeMedium = 13;
		LauncherPrefs.textSizeSmall = 12;
		// This must come after textSizeMedium is reset, so it takes 13.
		LauncherPrefs.defaultFontSizeIndex = LauncherPrefs.textSizeMedium;
		LauncherPrefs.loopScreen = true;
		LauncherPrefs.textToSpeech = true;
		LauncherPrefs.showGprs = false;
	}

	@Test
	public void theHomeLoadsTheConfigIntoLauncherPrefs() throws Exception {
		// fontsizes 18,22,26,1 gives large, medium and small sizes and a default index of 1.
		// loopscreen 0 gives false, and texttospeech and showgprs 1 give true.
		preset("config.xml", "<launcher-config><fontsizes>18,22,26,1</fontsizes>"
				+ "<phonecount>2</phonecount><loopscreen>0</loopscreen><texttospeech>1</texttospeech>"
				+ "<showgprs>1</showgprs></launcher-config>");
		home();
		assertEquals(2, PresetLoader.phoneCount);
		assertEquals(18, LauncherPrefs.textSizeLarge);
		assertEquals(22, LauncherPrefs.textSizeMedium);
		assertEquals(26, LauncherPrefs.textSizeSmall);
		assertEquals(1, LauncherPrefs.defaultFontSizeIndex);
		assertFalse(LauncherPrefs.loopScreen);
		assertTrue(LauncherPrefs.textToSpeech);
		assertTrue(LauncherPrefs.showGprs);
	}

	@Test
	public void aFactoryCodeTheHomeIsStartedWithRunsItsAction() throws Exception {
		preset("factory.xml", "<factory_config>"
				+ "<activity code=\"*#1#\" packageName=\"org.example.test\" className=\"org.example.test.Main\"/>"
				+ "<broadcast code=\"*#2#\" action=\"org.example.RESET\" uri=\"test://all\"/>"
				+ "</factory_config>");
		// The code *#1# on the start intent matches the activity entry, so the home must start
		// org.example.test.Main.
		Intent start = new Intent(app(), ElneVex.class).putExtra("code", "*#1#");
		ElneVex launcher = home(start);
		assertEquals(new ComponentName("org.example.test", "org.example.test.Main"),
				shadowOf(app()).getNextStartedActivity().getComponent());

		// onNewIntent is called directly with *#2#. The last broadcast is read because others may
		// have been sent while the home started.
		launcher.onNewIntent(new Intent().putExtra("code", "*#2#"));
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("org.example.RESET", broadcast.getAction());
		assertEquals("test://all", broadcast.getDataString());
	}
}
