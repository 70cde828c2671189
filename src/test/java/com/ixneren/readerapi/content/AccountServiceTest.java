package com.ixneren.readerapi.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SystemSettingSharedPreferencesUtils;
import com.ixneren.readerapi.beans.Account;
import com.ixneren.server.ContentServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

	/** Polls for up to 10 s, letting the main looper and the clock run, until done holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The check runs before each sleep, so a condition that already holds costs no wait; 100
		// rounds of 100 ms give the 10 s limit.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			// Results posted to the main looper run only when it is idled here; sleeping alone
			// would not deliver them.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.call());
	}

	/** Logs in as on a first start (no uid yet): silent registration, then the account; returns the new uid. */
	public static int register() throws Exception {
		signOut();
		assertTrue(AccountService.Instance().logIn(true));
		waitFor(() -> {
			Account a = GlobalApp.getInstance().getAccount();
			// The account in GlobalApp and the uid in AccountUtils must agree, and must be above
			// 0, since signOut left -1.
			return a != null && a.getUid() > 0 && a.getUid() == AccountUtils.Instance().getUid();
		});
		return AccountUtils.Instance().getUid();
	}

	/** Back to a fresh install's state, as the account is held in a static. */
	public static void signOut() {
		// -1 means no uid, which makes logIn(true) register silently.
		AccountUtils.Instance().setUid(-1);
		AccountUtils.Instance().logout();
	}

	@Test
	public void firstStartRegistersSilentlyAndLoadsTheAccount() throws Exception {
		ContentServer server = ContentServer.start();
		try {
			int uid = register();
			assertTrue(AccountUtils.Instance().isLogined());
			assertEquals("u" + uid, AccountUtils.Instance().getUserName());
			assertFalse(AccountUtils.Instance().getUserPwd().isEmpty());
			Account saved = new SystemSettingSharedPreferencesUtils(GlobalApp.getInstance()).getAccount();
			assertEquals(uid, saved.getUid());
			assertEquals("读者" + uid, saved.getNickName());
			assertEquals(1, saved.getLevel());
		} finally {
			// Signs out before stopping the server, so the next test does not start with this
			// account.
			signOut();
			server.stop();
		}
	}
}
