package com.evvivex.elnevex.sms;

import static com.evvivex.elnevex.sms.SmsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SMSPersonActivityTest {

	@Test
	public void showsTheThreadInOrderOpensAMessageAndReplies() throws Exception {
		start();
		// This other number's message keeps read 0 in the expected rows, so only the opened
		// number's rows are marked read.
		message("inbox", "13900000002", "别的", NOON - 2000);
		message("sent", "13800000001", "收到", NOON);
		// Inserted after the sent message, so it gets _id 3 yet sorts first in the list by its
		// earlier date, NOON - 1000 against NOON.
		message("inbox", "13800000001", "你好", NOON - 1000);
		Intent intent = new Intent(app(), SMSPersonActivity.class).putExtra("threadid", 2L)
				.putExtra("title", "张三").putExtra("number", "13800000001");
		SMSPersonActivity activity = Robolectric.buildActivity(SMSPersonActivity.class, intent).setup().get();
		settle();

		assertEquals("张三", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.lv_person);
		assertEquals(2, list.getAdapter().getCount());
		TextView received = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_body);
		TextView sent = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.message_body);
		assertEquals("你好", received.getText().toString());
		assertEquals(Color.BLACK, received.getCurrentTextColor());
		assertEquals("收到", sent.getText().toString());
		assertEquals(Color.WHITE, sent.getCurrentTextColor());
		// Opening the thread marks it read.
		assertEquals(Arrays.asList("1 13900000002 别的 0", "2 13800000001 收到 1", "1 13800000001 你好 1"), rows());

		list.performItemClick(null, 1, 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSContentActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("张三", shown.getStringExtra("name"));
		// The hour depends on the machine's time zone, so only the month, the day and the zero
		// minutes of NOON are fixed.
		assertTrue(shown.getStringExtra("date").matches("06月15日 \\d\\d:00"));
		assertEquals("收到", shown.getStringExtra("content"));
		// 2 is the _id of the sent row, which was the second one inserted.
		assertEquals(2L, shown.getLongExtra("id", 0));

		activity.findViewById(R.id.btn_new_msg).performClick();
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMSWriteActivity2.class.getName(), reply.getComponent().getClassName());
		assertEquals("13800000001", reply.getStringExtra("number"));
	}
}
