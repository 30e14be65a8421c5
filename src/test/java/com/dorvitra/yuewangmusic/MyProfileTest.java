/*
 * Drives the album, profile-editing and login-password screens through Robolectric against the
 * replacement server, then checks both what the screens show and what the server's JSON data holds
 * afterwards. Test images are copied into public storage folders before a picker screen lists
 * them. A screen that would open another only fires an intent, so the test starts the next screen
 * by hand from that intent and hands its result back with receiveResult. Each step therefore
 * depends on the one before it having fired its intent. Reads of server.data() lock that object,
 * because the server may change it while a test runs.
 */
package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;

import com.dorvitra.yuewangmusic.upload.ImgFileListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * My photos and my profile: album (view, delete, upload), edit profile, login password.
 */
@SuppressWarnings("unchecked")
public class MyProfileTest extends AppTest {
	/**
	 * Account id used as users_id both for logging in and for matching rows in the server data.
	 */
	static final String ME = "ff63b3473ef04a0da3b3c968e9c816cf";

	/** An image file in the device's folder (DCIM or Pictures). */
	static File image(String folder, String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		// The result of mkdirs is ignored because the folder may already exist. Files.copy below
		// throws FileAlreadyExistsException when the target is present, so each name can be placed
		// only once per folder.
		dir.mkdirs();
		File f = new File(dir, name);
		// Every file gets the same PNG bytes whatever its extension, so any difference in how a
		// screen treats two files comes from the name alone.
		Files.copy(Paths.get("stubs/server/files/uploadFiles/images/photo1.png"), f.toPath());
		return f;
	}

	static void tap(GridView grid, int position) {
		// performItemClick needs a row view, so one is built fresh from the adapter, and the
		// position is also passed as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	int photos(String uid) {
		// Takes the same lock as the other readers here, so the count is not taken while the array
		// is being changed.
		synchronized (server.data()) {
			int n = 0;
			for (com.google.gson.JsonElement p : server.data().getAsJsonArray("photos")) {
				// Counts only rows whose users_id equals uid; a user with no photos gives 0.
				if (p.getAsJsonObject().get("users_id").getAsString().equals(uid)) n++;
			}
			return n;
		}
	}

	@Test
	public void myAlbumDeleteAndUpload() throws Exception {
		login(ME);
		image(Environment.DIRECTORY_DCIM, "a.jpg");
		image(Environment.DIRECTORY_PICTURES, "b.png");
		image(Environment.DIRECTORY_PICTURES, "notes.txt");
		tab(startMain(), MineActivity.class).findViewById(R.id.ll_photo).performClick();
		UserPhotosActivity album = (UserPhotosActivity) startNext();
		GridView grid = (GridView) album.findViewById(R.id.gv_photo_wall);
		// The seed data holds three photos for this account. Deleting two below leaves 1, and
		// uploading two brings the count back to 3.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Pressed before any photo is chosen, delete only shows the choose-a-photo toast; the
		// selection starts with the taps that follow.
		album.findViewById(R.id.regBtn).performClick();
		album.findViewById(R.id.tv_delete).performClick();
		assertEquals("请选择要删除的照片", ShadowToast.getTextOfLatestToast());
		// Positions 0 and 2 are marked, so two of the three photos go and one row remains.
		tap(grid, 0);
		tap(grid, 2);
		album.findViewById(R.id.tv_delete).performClick();
		waitForToast("删除成功");
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, photos(ME));

		album.findViewById(R.id.tv_upload).performClick();
		// Robolectric records the picker's intent instead of launching it, so the test starts
		// ImgFileListActivity itself and keeps the intent for the result below.
		Intent pick = shadowOf(app).getNextStartedActivity();
		ImgFileListActivity picker = start(ImgFileListActivity.class, pick);
		GridView files = (GridView) picker.findViewById(R.id.gv_photo_wall);
		// Three files were placed but two are expected, so the notes.txt copy must stay out of the
		// list.
		assertEquals(2, files.getAdapter().getCount());
		picker.findViewById(R.id.tv_upload).performClick();
		assertEquals("请选择要上传的照片", ShadowToast.getTextOfLatestToast());
		tap(files, 0);
		tap(files, 1);
		picker.findViewById(R.id.tv_upload).performClick();
		waitForToast("上传成功");
		assertTrue(picker.isFinishing());
		// Hands RESULT_OK back to the album as the answer to the picker request, which makes it
		// reload and show three photos.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, photos(ME));
	}

	/**
	 * Kept so the editing test can pause and resume the main screen, making the Mine tab read the
	 * profile again.
	 */
	ActivityController<MainActivity> host;
	MineActivity mine;

	/** 编辑 from the Mine tab once it shows the profile. */
	UserEditActivity openEdit() throws Exception {
		host = Robolectric.buildActivity(MainActivity.class).setup();
		mine = tab(host.get(), MineActivity.class);
		// Edit is clicked only after the nickname shows, so the profile has been read first.
		waitFor(() -> shown(R.id.tv_nick_name).equals("乐友"));
		mine.findViewById(R.id.ll_edit).performClick();
		return (UserEditActivity) startNext();
	}

	String shown(int id) {
		return ((TextView) mine.findViewById(id)).getText().toString();
	}

	/** Clicks the row, starts the screen it opens for result, lets act run on it, hands back its result. */
	<T extends Activity> T through(Activity from, int row, java.util.function.Consumer<Activity> act) throws Exception {
		from.findViewById(row).performClick();
		// The row click only records an intent, and its component names the class to start.
		Intent request = shadowOf(app).getNextStartedActivity();
		Activity next = start((Class<Activity>) Class.forName(request.getComponent().getClassName()), request);
		act.accept(next);
		// Delivers whatever code and data the opened screen set, so from runs its own result
		// handling as it would after a real return.
		shadowOf(from).receiveResult(request, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
		return (T) next;
	}

	String field(String key) {
		synchronized (server.data()) {
			for (com.google.gson.JsonElement u : server.data().getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("users_id").getAsString().equals(ME)) {
					// Returns the named field of the ME row, or null when that user is absent.
					return u.getAsJsonObject().get(key).getAsString();
				}
			}
			return null;
		}
	}

	void save(Activity editor, int text, String value) {
		((EditText) editor.findViewById(text)).setText(value);
		editor.findViewById(R.id.regBtn).performClick();
	}

	@Test
	public void editNicknameSignatureAndAvatar() throws Exception {
		login(ME);
		image(Environment.DIRECTORY_DCIM, "me.png");
		UserEditActivity edit = openEdit();
		TextView nick = (TextView) edit.findViewById(R.id.tv_nick_name);
		through(edit, R.id.ll_nick_name, a -> {
			assertEquals("乐友", ((EditText) a.findViewById(R.id.et_nick_name)).getText().toString());
			// An empty nickname is refused with a toast and the screen stays open, so the second
			// save runs on the same screen.
			save(a, R.id.et_nick_name, "");
			assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
			save(a, R.id.et_nick_name, "乐友新");
			// The test waits for the screen to finish before through passes its result back.
			waitUntil(a::isFinishing);
		});
		assertEquals("乐友新", nick.getText().toString());
		assertEquals("乐友新", field("nick_name"));
		through(edit, R.id.ll_sign, a -> {
			save(a, R.id.et_sign, "");
			assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
			save(a, R.id.et_sign, "新签名");
			waitUntil(a::isFinishing);
		});
		assertEquals("新签名", ((TextView) edit.findViewById(R.id.tv_sign)).getText().toString());
		assertEquals("新签名", field("sign"));
		// Tapping the first entry of the avatar picker chooses an image from storage, such as
		// me.png placed above. The server then stores a path under uploadFiles/upload/.
		through(edit, R.id.ll_avatar, a -> tap((GridView) a.findViewById(R.id.gv_photo_wall), 0));
		waitForToast("修改成功");
		assertTrue(field("image").startsWith("uploadFiles/upload/"));
		// Pausing and resuming the host makes the Mine tab show the saved nickname and signature.
		host.pause().resume();
		waitFor(() -> shown(R.id.tv_nick_name).equals("乐友新") && shown(R.id.tv_user_sign).equals("新签名"));
	}

	/**
	 * Lets lambdas passed to through wait. Consumer.accept cannot throw the checked
	 * InterruptedException, so it is rethrown as an AssertionError and still fails the test.
	 */
	void waitUntil(java.util.function.BooleanSupplier c) {
		try {
			waitFor(c);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void changeLoginPasswordThenLogIn() throws Exception {
		login(ME);
		// The first attempt uses a wrong old password and gets the error toast; the second uses
		// the right one.
		through(openEdit(), R.id.tv_login_password, a -> {
			((EditText) a.findViewById(R.id.safe_et_old)).setText("000000");
			((EditText) a.findViewById(R.id.safe_et_new)).setText("654321");
			((EditText) a.findViewById(R.id.safe_et_renew)).setText("654321");
			a.findViewById(R.id.saft_tv_ok).performClick();
			waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
			((EditText) a.findViewById(R.id.safe_et_old)).setText("123456");
			a.findViewById(R.id.saft_tv_ok).performClick();
			waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		});
		// Clears the stored login flag so the login screen asks for credentials. The test then
		// logs in by nickname with the new password.
		AbSharedUtil.putBoolean(app, "pre_isLogin", false);
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.userName)).setText("乐友");
		((EditText) login.findViewById(R.id.userPwd)).setText("654321");
		login.findViewById(R.id.loginBtn).performClick();
		waitForToast("登录成功");
	}

	@Test
	public void albumEditBeforeItLoadedDoesNothingAndAFailedDeleteEndsItsDialog() throws Exception {
		login(ME);
		// The port is kept so the replacement server listens where the app already sends its
		// requests.
		int port = server.port();
		server.stop();
		UserPhotosActivity album = start(UserPhotosActivity.class, new Intent());
		// With the server down the photo list never loads, so edit mode has nothing to act on and
		// the delete button stays hidden.
		album.findViewById(R.id.regBtn).performClick();
		assertEquals(View.GONE, album.findViewById(R.id.tv_delete).getVisibility());

		server = ReplacementServer.start(port);
		album.findViewById(R.id.tv_upload).performClick();
		// A RESULT_OK for the upload request makes the album load again, this time from the
		// restarted server.
		shadowOf(album).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
		GridView grid = (GridView) album.findViewById(R.id.gv_photo_wall);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		album.findViewById(R.id.regBtn).performClick();
		tap(grid, 0);
		// Stopping the server after a photo is marked makes the delete request fail. The wait then
		// checks that the progress dialog is closed rather than left open.
		server.stop();
		album.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
