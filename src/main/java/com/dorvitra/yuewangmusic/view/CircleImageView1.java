/*
 * Draws an ImageView's picture as a circle. onDraw gets the drawable as a bitmap, scales it to
 * cover the view through the shader's matrix, centres it, and fills a circle whose diameter is the
 * view's shorter side, so the ImageView's own scale type is not used.
 */
package com.dorvitra.yuewangmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按比例铺满控件，只画中间的圆
 */
public class CircleImageView1 extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Bitmap bitmap = getBitmap(getDrawable(), width, height);
		// Before layout the size is 0, and with no drawable there is nothing to show, so nothing
		// is drawn.
		if (bitmap == null) {
			return;
		}
		// The larger ratio makes the bitmap cover the whole view: a 200x100 bitmap in a 100x100
		// view gives max(0.5, 1) = 1, and the x shift is (100 - 200) / 2 = -50, so the middle 100
		// columns show.
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		// CLAMP repeats the edge pixels, but after the cover scaling the circle never reaches past
		// the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable == null || width == 0 || height == 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 其他图片（如shape）按自身大小画成位图，没有大小时用控件大小
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
