package com.zenbelio.bean;

import java.nio.charset.StandardCharsets;

/**
 * Little-endian 16-byte header: version, cmd, len and code (2 bytes each), checksum and align
 * (4 bytes each).
 */
public class Head_S {
	public short version;
	public short cmd;
	public short len;
	public short code;
	public int checksum;
	public int align;

	public int getheader(byte buf[],int len)
	{
		if(len < 16)
		{
			return -1;
		}
		version = (short) getint(buf, 0, 2);
		cmd = (short) getint(buf, 2, 2);
		this.len = (short) getint(buf, 4, 2);
		code = (short) getint(buf, 6, 2);
		checksum = getint(buf, 8, 4);
		align = getint(buf, 12, 4);
		return 0;
	}

	/** Reads n little-endian bytes (at most 4) from offset. */
	static int getint(byte buf[], int offset, int n)
	{
		int value = 0;
		for (int i = n - 1; i >= 0; i--) {
			value = value << 8;
			value = value + (buf[offset + i] & 0xff);
		}
		return value;
	}

	static long getlong(byte buf[], int offset)
	{
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = value << 8;
			value = value + (buf[offset + i] & 0xff);
		}
		return value;
	}

	/** Reads a zero-padded UTF-8 string of at most n bytes, up to its first zero byte. */
	static String getstring(byte buf[], int offset, int n)
	{
		int len = 0;
		while (len < n && buf[offset + len] != 0) {
			len++;
		}
		return new String(buf, offset, len, StandardCharsets.UTF_8);
	}
}
