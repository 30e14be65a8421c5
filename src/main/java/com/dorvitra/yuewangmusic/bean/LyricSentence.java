/*
 * Both fields are set only by the constructor and have no setters, so a sentence never changes
 * after it is built.
 */
package com.dorvitra.yuewangmusic.bean;

/**
 * One line of a lyric: its start time in ms and its text.
 */
public class LyricSentence {
	private long startTime;
	private String contentText;

	public LyricSentence(long startTime, String contentText) {
		this.startTime = startTime;
		this.contentText = contentText;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getContentText() {
		return contentText;
	}
}
