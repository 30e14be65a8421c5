package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.dorvitra.yuewangmusic.upload.ImgFileListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * [E2] My photos and my profile: album (view, delete, upload), edit profile, login password.
 */
public class MyProfileTest extends AppTest {
	static final String ME = "ff63b3473ef04a0da3b3c968e9c816cf";

	/** An image file in the device's folder (DCIM or Pictures). */
	static File image(String folder, String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.copy(Paths.get("stubs/server/files/uploadFiles/images/photo1.png"), f.toPath());
		return f;
	}

	static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	int photos(String uid) {
		synchronized (server.data()) {
			int n = 0;
			for (com.google.gson.JsonElement p : server.data().getAsJsonArray("photos")) {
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
		UserPhotosActivity album = start(UserPhotosActivity.class, new Intent().putExtra("user_id", ME));
		GridView grid = (GridView) album.findViewById(R.id.gv_photo_wall);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		album.findViewById(R.id.regBtn).performClick();
		album.findViewById(R.id.tv_delete).performClick();
		assertEquals("请选择要删除的照片", ShadowToast.getTextOfLatestToast());
		tap(grid, 0);
		tap(grid, 2);
		album.findViewById(R.id.tv_delete).performClick();
		waitForToast("删除成功");
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, photos(ME));

		album.findViewById(R.id.tv_upload).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		ImgFileListActivity picker = start(ImgFileListActivity.class, pick);
		GridView files = (GridView) picker.findViewById(R.id.gv_photo_wall);
		assertEquals(2, files.getAdapter().getCount());
		picker.findViewById(R.id.tv_upload).performClick();
		assertEquals("请选择要上传的照片", ShadowToast.getTextOfLatestToast());
		tap(files, 0);
		tap(files, 1);
		picker.findViewById(R.id.tv_upload).performClick();
		waitForToast("上传成功");
		assertTrue(picker.isFinishing());
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, photos(ME));
	}
}
