/*
 * Shared helpers for the home's tests. start clears named static fields by reflection and
 * registers HostStubs, and each test calls it before building a home. preset writes a file into
 * the app's files directory, which the home reads when built. home builds an ElneVex activity
 * through setup. cell and titles walk every CellLayout page of the workspace by the text of each
 * cell's app_title view, while started and lastSpoken read Robolectric shadows.
 */
package com.evvivex.elnevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.RecordManager;
import com.evvivex.elnevex.view.CellLayout;
import com.evvivex.elnevex.view.Workspace;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.HostStubs;

/** The host as the home's tests need it: fresh singletons, the stand-ins, presets in files/. */
class HomeTestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The singletons keep the context of the test that made them. */
	static void start() throws Exception {
		// Each named static field is set to null so it no longer holds an object from an earlier
		// test.
		reset(SpeechManager.class, "instance");
		reset(RecordManager.class, "instance");
		reset(PresetLoader.class, "actionRegistry");
		reset(PresetLoader.class, "hiddenApps");
		HostStubs.register();
	}

	/**
	 * getDeclaredField finds only fields declared on the given class itself. setAccessible opens
	 * private ones. set(null, null) works only for static fields; a non-static name would throw.
	 */
	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** A preset file as the device's copy in the app's files (default_workspace.xml, ...). */
	static void preset(String name, String xml) throws Exception {
		// Overwrites any earlier file of the same name. The bytes are UTF-8 so the Chinese text in
		// presets is kept.
		FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), name));
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}

	static ElneVex home() {
		return home(new Intent(app(), ElneVex.class));
	}

	static ElneVex home(Intent intent) {
		// setup drives the activity through create, start and resume to visible, so its workspace
		// is loaded when this returns.
		return Robolectric.buildActivity(ElneVex.class, intent).setup().get();
	}

	/** The home's cell whose title is this text. */
	static View cell(ElneVex home, String title) {
		Workspace workspace = home.getWorkspace();
		for (int i = 0; i < workspace.getChildCount(); i++) {
			CellLayout page = (CellLayout) workspace.getChildAt(i);
			for (int j = 0; j < page.getChildrenCount(); j++) {
				View cell = page.getChildAtIndex(j);
				if (title.contentEquals(((TextView) cell.findViewById(R.id.app_title)).getText())) {
					return cell;
				}
			}
		}
		return null;
	}

	/** The titles of the home's cells, page by page. */
	static List<String> titles(ElneVex home) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < home.getWorkspace().getChildCount(); i++) {
			CellLayout page = (CellLayout) home.getWorkspace().getChildAt(i);
			for (int j = 0; j < page.getChildrenCount(); j++) {
				titles.add(((TextView) page.getChildAtIndex(j).findViewById(R.id.app_title)).getText().toString());
			}
		}
		return titles;
	}

	static Intent started(android.app.Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls give the
		// following starts and null when there are none.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String lastSpoken() {
		// Uses the last TextToSpeech instance created; without one, shadowOf has nothing to read.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getLastSpokenText();
	}
}
