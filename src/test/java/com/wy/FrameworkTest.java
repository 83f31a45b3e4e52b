/*
 * Robolectric tests of the shared framework the screens use: background tasks with their loading
 * dialog, the back key, the server address and the list widgets. Probe blocks its background step
 * on a latch, so a test can inspect the dialog while the request is still pending and then release
 * it. The reply travels through the inherited results field to handleResponse.
 */
package com.wy;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.view.View.*;
import android.widget.*;

import com.sydelio.crabyter.*;
import com.sydelio.crabyter.common.*;
import com.sydelio.crabyter.ui.*;
import com.wy.common.*;
import com.wy.common.client.impl.*;
import com.wy.ui.impl.*;
import com.wy.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

/** The framework the screens rest on: tasks, back keys, the server address, list widgets. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest extends AppTestSupport {

	/**
	 * The background step waits on go, so the test chooses when the reply comes; seen keeps what
	 * handleResponse received and stays null until then.
	 */
	static class Probe extends BaseAsyncTask {
		final CountDownLatch go = new CountDownLatch(1);
		volatile String seen;

		Probe(Context context, boolean dialog) {
			setDialogCancel(context, true, "正在加载", this);
			setShowDialog(dialog);
		}

		public String networkRequests() {
			try {
				// The dropped task is never released, so only the interrupt from its cancellation
				// ends this wait; returning null then means no reply.
				go.await();
			} catch (InterruptedException e) {
				return null;
			}
			return results = "reply";
		}

		public void handleResponse() {
			seen = results;
		}
	}

	@Test
	public void taskShowsItsLoadingDialogUntilTheReplyAndCancelsWithIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Probe task = new Probe(activity, true);
		task.execute();
		// execute has already shown the dialog, so the latest shown dialog is this task's.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在加载", ((TextView) loading.findViewById(R.id.loadingTextView)).getText().toString());
		task.go.countDown();
		await("the reply", () -> task.seen != null);
		assertEquals("reply", task.seen);
		assertFalse(loading.isShowing());

		int shown = ShadowDialog.getShownDialogs().size();
		Probe quiet = new Probe(activity, false);
		quiet.execute();
		quiet.go.countDown();
		await("the quiet reply", () -> quiet.seen != null);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		Probe dropped = new Probe(activity, true);
		dropped.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling the dialog must cancel the task as well, since setDialogCancel tied the two
		// in the constructor.
		dialog.cancel();
		await("the task to be cancelled", () -> dropped.isCancelled() && !dialog.isShowing());
		// Waiting for FINISHED makes the null check below mean handleResponse was skipped, not
		// merely late.
		await("the task to end", () -> dropped.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertNull(dropped.seen);
	}

	@Test
	public void backClosesASubScreenAndOnATopScreenClosesAll() {
		ChangePasswordActivity sub = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		pressBack(sub);
		assertTrue(sub.isFinishing());

		// This screen is left open under the top screen; back on LoginActivity must finish it too.
		ChangePasswordActivity open = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		LoginActivity top = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pressBack(top);
		assertTrue(top.isFinishing());
		assertTrue(open.isFinishing());
	}

	@Test
	public void theAddressSettingReplacesTheAppHost() {
		// getPageUrl drops /api from this host and appends /app/AppHtml/ and the page name, so
		// host/api gives host/app/AppHtml/Help.
		String api = System.getProperty(JsonAppClient.HOST_PROPERTY);
		assertEquals(api.replace("/api", "") + "/app/AppHtml/Help", AppClient.getPageUrl("Help"));
		assertTrue(new HttpClient().post("getstudy", new HashMap<>(), null).contains("登录已失效"));
		System.clearProperty(JsonAppClient.HOST_PROPERTY);
		try {
			assertEquals("https://app-server.example/app/AppHtml/Help", AppClient.getPageUrl("Help"));
		} finally {
			// The property is restored even when the assertion fails, so later tests keep the
			// configured host.
			System.setProperty(JsonAppClient.HOST_PROPERTY, api);
		}
	}

	@Test
	public void listWidgetsSizeToTheirRowsAndFilesOpenByType() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() { return items.size(); }
			public Object getItem(int i) { return items.get(i); }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				TextView row = new TextView(context);
				row.setText(items.get(i));
				row.setHeight(40);
				return row;
			}
		};

		HorizontalListView strip = new HorizontalListView(context, null);
		strip.setAdapter(adapter);
		LinearLayout row = (LinearLayout) strip.getChildAt(0);
		assertEquals(3, row.getChildCount());
		items.add("d");
		// The strip's single row must be rebuilt, giving four children with the last one showing
		// d.
		adapter.notifyDataSetChanged();
		assertEquals(4, row.getChildCount());
		assertEquals("d", ((TextView) row.getChildAt(3)).getText().toString());

		ListView list = new ListView(context);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		list.setAdapter(adapter);
		list.setDividerHeight(2);
		CommAppContext.setListViewHeightBasedOnChildren(list);
		// Four rows of 40 plus three dividers of 2 between them: 160 + 6 = 166.
		assertEquals(4 * 40 + 3 * 2, list.getLayoutParams().height);

		items.add("e");
		MyGridView grid = new MyGridView(context, null);
		grid.setNumColumns(2);
		grid.setAdapter(adapter);
		// a list row measures its content with no height limit
		grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Five items in two columns make three rows, all at full height: 3 × 40 = 120 once padding
		// is taken off.
		assertEquals(3 * 40, grid.getMeasuredHeight() - grid.getListPaddingTop() - grid.getListPaddingBottom());

		String pdf = "/sdcard/crabyter/download/guide.pdf";
		Intent open = CommAppContext.openFile(pdf);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(Uri.fromFile(new File(pdf)), open.getData());
		assertEquals("*/*", CommAppContext.openFile("/sdcard/notes.zzz").getType());
	}
}
