package com.dorvitra.yuewangmusic.util;

import com.dorvitra.yuewangmusic.bean.LyricSentence;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a .lrc file ("[mm:ss.xx]text" lines, several stamps per line allowed) into sentences
 * sorted by time, and tells the listener which sentence belongs to the play time.
 */
public class LyricLoadHelper {
	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static LyricLoadHelper instance;
	private LyricListener mLyricListener;
	private List<LyricSentence> mSentences = new ArrayList<LyricSentence>();
	private int mIndex = -1;
	private long mTime = 0;

	public interface LyricListener {
		void onLyricLoaded(List<LyricSentence> lyricSentences, int indexOfCurSentence);

		void onLyricSentenceChanged(int indexOfCurSentence);
	}

	public static synchronized LyricLoadHelper getInstance() {
		if (instance == null) {
			instance = new LyricLoadHelper();
		}
		return instance;
	}

	public void setLyricListener(LyricListener listener) {
		mLyricListener = listener;
	}

	/**
	 * Parses the file and hands the sentences to the listener; false when it can't be read.
	 */
	public boolean loadLyric(String filePath) {
		if (filePath == null) {
			return false;
		}
		List<LyricSentence> list = new ArrayList<LyricSentence>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filePath), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = STAMP.matcher(line);
				List<Long> times = new ArrayList<Long>();
				int end = 0;
				while (m.find() && m.start() == end) {
					times.add(Long.parseLong(m.group(1)) * 60000
							+ Math.round(Double.parseDouble(m.group(2)) * 1000));
					end = m.end();
				}
				for (Long t : times) {
					list.add(new LyricSentence(t, line.substring(end).trim()));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Collections.sort(list, new Comparator<LyricSentence>() {
			@Override
			public int compare(LyricSentence a, LyricSentence b) {
				return Long.compare(a.getStartTime(), b.getStartTime());
			}
		});
		mSentences = list;
		mIndex = indexOf(mTime);
		if (mLyricListener != null) {
			mLyricListener.onLyricLoaded(mSentences, mIndex);
		}
		return true;
	}

	/**
	 * The play time in ms; the listener hears when the current sentence changes.
	 */
	public void notifyTime(long millisecond) {
		mTime = millisecond;
		int index = indexOf(millisecond);
		if (index != mIndex) {
			mIndex = index;
			if (mLyricListener != null && index >= 0) {
				mLyricListener.onLyricSentenceChanged(index);
			}
		}
	}

	/** The last sentence started by this time, -1 before the first. */
	private int indexOf(long millisecond) {
		int index = -1;
		for (int i = 0; i < mSentences.size() && mSentences.get(i).getStartTime() <= millisecond; i++) {
			index = i;
		}
		return index;
	}
}
