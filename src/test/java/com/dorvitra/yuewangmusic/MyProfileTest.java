package com.dorvitra.yuewangmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
	public void uploadPhotosFromThePicker() throws Exception {
		login(ME);
		image(Environment.DIRECTORY_DCIM, "a.jpg");
		image(Environment.DIRECTORY_PICTURES, "b.png");
		image(Environment.DIRECTORY_PICTURES, "notes.txt");
		ImgFileListActivity picker = start(ImgFileListActivity.class, new Intent());
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_wall);
		assertEquals(2, grid.getAdapter().getCount());
		int before = photos(ME);
		picker.findViewById(R.id.tv_upload).performClick();
		assertEquals("请选择要上传的照片", ShadowToast.getTextOfLatestToast());
		tap(grid, 0);
		tap(grid, 1);
		picker.findViewById(R.id.tv_upload).performClick();
		waitForToast("上传成功");
		assertTrue(picker.isFinishing());
		assertEquals(before + 2, photos(ME));
	}
}
