/*
 * Runs the HTTP tasks against HttpStub, where the user alice is registered with a phone number and
 * password. A task's execute returns 0 on success. The tests cover fetching the server lists,
 * picking a server from RequestUrl, logging in, and adding then listing clipboard text after a
 * login.
 */
package com.telvatix.common.http.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanneren.task.hbtd.LoginHbtdTask;
import com.talrerio.activities.LoginActivity;
import com.talrerio.stubs.server.HttpStub;
import com.talrerio.stubs.Stubs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class HttpTasksTest {
	private Context ctx;

	@Before
	public void setUp() {
		Stubs.start();
		HttpStub.reset();
		HttpStub.addUser("alice", "13800000001", "secret");
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void serverList() {
		GetServerListTask task = new GetServerListTask(ctx);
		// On success the task fills httpList and syncList from the server's reply.
		assertEquals(0, task.execute());
		assertEquals(Arrays.asList("http://sync.app-server.example"), task.httpList);
		assertEquals(Arrays.asList("sync.service.example:10000"), task.syncList);
	}

	/** With two servers, each of them gets picked. */
	@Test
	public void everyServerCanBePicked() {
		List<String> two = Arrays.asList("http://a.example", "http://b.example");
		RequestUrl.setSyncServer(two);
		RequestUrl.setHttpServer(two);
		Set<String> sync = new HashSet<String>(), http = new HashSet<String>();
		// 64 draws from two servers make it very unlikely that one is missed by chance.
		// currentHttpServer is cleared before each HTTP draw so every call starts with no current
		// server.
		for (int i = 0; i < 64; i++) {
			sync.add(RequestUrl.getSyncServer());
			RequestUrl.currentHttpServer = null;
			http.add(RequestUrl.getHttpServer());
		}
		// RequestUrl's lists and current server are static, so they are emptied again before the
		// assertions can fail and carry them into other tests.
		RequestUrl.setSyncServer(Arrays.<String>asList());
		RequestUrl.setHttpServer(Arrays.<String>asList());
		RequestUrl.currentHttpServer = null;
		assertEquals(new HashSet<String>(two), sync);
		assertEquals(new HashSet<String>(two), http);
	}

	@Test
	public void login() {
		// A wrong password makes the login return 4, not 0.
		assertEquals(4, new LoginHbtdTask("alice", LoginActivity.getHbtdPass("wrong"), ctx).execute());
		LoginHbtdTask task = new LoginHbtdTask("alice", LoginActivity.getHbtdPass("secret"), ctx);
		assertEquals(0, task.execute());
		assertEquals("alice", task.getUsername());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void clipboard() {
		// The clipboard tasks run as whoever is logged in, so alice logs in first.
		assertEquals(0, new LoginHbtdTask("alice", LoginActivity.getHbtdPass("secret"), ctx).execute());
		assertEquals(0, new SyncClipboardAdd(ctx, "明天十点开会", 0).execute());
		assertEquals(Arrays.asList("明天十点开会"), HttpStub.clipboard("alice"));
		SyncClipboardList list = new SyncClipboardList(ctx);
		assertEquals(0, list.execute());
		List<ClipBoard> texts = (List<ClipBoard>) list.getResult();
		assertEquals("明天十点开会", texts.get(0).getText());
	}
}
