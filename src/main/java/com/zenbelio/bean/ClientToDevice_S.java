package com.zenbelio.bean;

/**
 * Client-to-device message: userid at 16, uuid at 24 (8 bytes each), align at 32, subcmd at 36,
 * and the data from byte 40 to len.
 */
public class ClientToDevice_S {
	public long userid;
	public long uuid;
	public int align;
	public int subcmd;
	public byte bytedata[];
	public int dataoffset = 40;

	public int getsubmsg(byte buf[],int len)
	{
		if(len < dataoffset)
		{
			return -1;
		}
		userid = Head_S.getlong(buf, 16);
		uuid = Head_S.getlong(buf, 24);
		align = Head_S.getint(buf, 32, 4);
		subcmd = Head_S.getint(buf, 36, 4);
		bytedata = new byte[len - dataoffset];
		System.arraycopy(buf, dataoffset, bytedata, 0, bytedata.length);
		return 0;
	}
}
