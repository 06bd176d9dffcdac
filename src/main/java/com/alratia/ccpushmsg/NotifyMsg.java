package com.alratia.ccpushmsg;

import java.io.Serializable;

/**
 * One push message. It travels in the alarm's Intent extra and is stored by StorageHelper, so it
 * is Serializable.
 */
public class NotifyMsg implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
	public String content;
	public String ticker;
	/** Time between deliveries, in milliseconds. */
	public long interval;
	/** Repeats left after the next delivery: 0 none, -1 without end. */
	public long repeat;
	/** When the message fires next, in milliseconds since the epoch. */
	public long nextTime;
	
	public NotifyMsg(int id, String title, String content, String ticker, long interval, long repeat)
	{
		this.id = id;
		this.title = title;
		this.content = content;
		this.ticker = ticker;
		this.interval = interval;
		this.repeat = repeat;
	}
	
	public void setNextTime(long nextTime)
	{
		this.nextTime = nextTime;
	}
}
