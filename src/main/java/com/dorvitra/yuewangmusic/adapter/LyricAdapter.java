/*
 * Lists a lyric's sentences as plain centered TextViews, painting the sentence at the index given
 * to setCurrentSentenceIndex yellow and the rest light gray.
 */
package com.dorvitra.yuewangmusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitra.yuewangmusic.bean.LyricSentence;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric lines, one row per sentence; the current sentence stands out.
 */
public class LyricAdapter extends BaseAdapter {
	private Context mContext;
	private List<LyricSentence> mLyric = new ArrayList<LyricSentence>();
	/**
	 * -1 matches no position, so nothing is highlighted until an index is set; e.g. index 3 turns
	 * row 3 yellow.
	 */
	private int mCurrentSentenceIndex = -1;

	public LyricAdapter(Context context) {
		mContext = context;
	}

	public void setLyric(List<LyricSentence> lyric) {
		// Replaces the list reference; it must not be null since getCount reads its size, and rows
		// refresh only after notifyDataSetChanged.
		mLyric = lyric;
	}

	public void setCurrentSentenceIndex(int index) {
		mCurrentSentenceIndex = index;
	}

	@Override
	public int getCount() {
		return mLyric.size();
	}

	@Override
	public Object getItem(int position) {
		return mLyric.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 8, 0, 8);
		}
		tv.setText(mLyric.get(position).getContentText());
		// Color is set on every bind because rows are recycled; otherwise a reused row could stay
		// yellow after the current line moves on.
		tv.setTextColor(position == mCurrentSentenceIndex ? Color.YELLOW : Color.LTGRAY);
		return tv;
	}
}
