/*
 * Decodes a little-endian login reply from a byte buffer into public fields through one call to
 * getsubmsg. The layout is a 16-byte header whose bytes 6–7 hold a signed code, then userid (8
 * bytes), name and pwd (32 bytes each), a 4-byte server count at byte 88, and one 32-byte record
 * per server from byte 96. It returns 0 on success, the header code when that is negative, and -1
 * for a short buffer or a count that isn't positive; fields read before a failure stay set.
 */
package com.zenbelio.bean;

import com.zenbelio.util.LogOut;

public class ClientLoginFirstResp_S {
	
	public int align;
	public long userid;
	public String name;
	public String pwd;
	public int uuidAndservernum;
	public ServerInfo_S serverlist[];
	public Head_S head;
		
	private int nameLEN = 32;
	private int pwdLEN = 32;
	private int headlen = 16;
	private int offset = 16 + 80;
	/**
	 * One server record is an 8-byte uuid, 16 bytes of IP text, a 4-byte port and a 4-byte istcp.
	 */
	private int ServerInfolen =  8 + 16 + 4 + 4;
	
	
	public int getsubmsg(byte buf[],int len)
	{
		
		if(len < headlen)
		{
			return -1;
		}
		
		head = new Head_S();
		
		// The code takes byte 7 as the high byte and byte 6 as the low byte and is kept as a
		// signed short: bytes 0x18, 0xFC give 0xFC18 = -1000, which is returned below.
		head.code = (short) (buf[7]&0xff) ;
		head.code = (short) (head.code<<8);
		head.code = (short) (head.code + (buf[6] & 0xff));

		if(head.code < 0)
		{
			return head.code;
		}		
		
		// 128 is the offset of 96 plus room for one server record.
		if(len < 128){

			LogOut.out("CmdSender", "ClientLoginFirstResp_S len =" + len);
			return -1; 
		}
		
		int i  = 0;  
		
		userid = 0;
		
		for (i = 7; i >= 0; i--) {
			userid = userid << 8;
			userid = userid + (buf[i + headlen] & 0xff);
		}
				
		byte tmpbyte1[] = new byte[nameLEN];
		for (i = 0; i < nameLEN; i++)  {
			tmpbyte1[i] = buf[headlen + 8 + i];
		}
		String name = Head_S.getstring(tmpbyte1, 0, nameLEN);
		this.name = name;
		
		byte tmpbyte2[] = new byte[pwdLEN];
		for (i = 0; i < pwdLEN; i++)  {
			tmpbyte2[i] = buf[headlen + nameLEN + 8 + i ];
		}
		String pwd = Head_S.getstring(tmpbyte2, 0, pwdLEN);
		this.pwd = pwd;
		
		
		uuidAndservernum = 0;
		for (i = 3; i >= 0; i--) {
			uuidAndservernum = uuidAndservernum << 8;
			uuidAndservernum = uuidAndservernum + (buf[i + 88] & 0xff);
		}

		LogOut.out("CmdSender", "uuidAndservernum  =" + uuidAndservernum);
		if(this.uuidAndservernum <= 0)
		{
			return -1;
		}
		else if(this.uuidAndservernum > 0)
		{
			// The long product keeps a huge count from overflowing int; two servers need len of at
			// least 96 + 64 = 160.
			if((long) this.uuidAndservernum * ServerInfolen > len - offset)
			{
				LogOut.out("CmdSender", "mem not enough  !!");
				return -1;
			}
			
			this.serverlist = new ServerInfo_S[this.uuidAndservernum];

			for (i = 0; i < this.uuidAndservernum; i++)
			{
				if(len - offset < (i+1)*ServerInfolen)
				{
					LogOut.out("CmdSender", "mem not enough  !!");
					return -1;
				}
				
				
				this.serverlist[i] = new ServerInfo_S();
				
				this.serverlist[i].uuid = 0;

				for (int j = 7; j >= 0; j--) {
					this.serverlist[i].uuid = this.serverlist[i].uuid << 8;
					this.serverlist[i].uuid = this.serverlist[i].uuid + (buf[offset + ServerInfolen * i + j] & 0xff);

				}
				
				int tmplen = 0;
				// The IP ends at the first zero byte or after all 16 bytes, and it is decoded with
				// the platform default charset.
				for (tmplen = 0; tmplen < 16; tmplen++)  
				{
					if(buf[offset+ ServerInfolen * i + 8 +tmplen] != 0)
					{
						
					}else
					{
						break;
					}

				}
				
				byte tmpbyte3[] = new byte[tmplen];
				for (int j = 0; j < tmplen; j++)  {
					tmpbyte3[j] = buf[offset+ ServerInfolen * i + 8 +j ];
				}
				String ipStr = new String(tmpbyte3);
				this.serverlist[i].serverip = ipStr;
			
				this.serverlist[i].port = 0;
				// Port sits at record offset 24 and istcp at offset 28, both little-endian.
				for (int j = 3; j >= 0; j--) {
					this.serverlist[i].port = this.serverlist[i].port << 8;
					this.serverlist[i].port = this.serverlist[i].port + (buf[offset + ServerInfolen * i + 16 + 8 +j] & 0xff);
			
				}

				this.serverlist[i].istcp = 0;
				for (int j = 3; j >= 0; j--) {
					this.serverlist[i].istcp = this.serverlist[i].istcp << 8;
					this.serverlist[i].istcp = this.serverlist[i].istcp + (buf[offset + ServerInfolen * i + 16 + 8 +4 +j] & 0xff);
			
				}
				
			}

			
		}else
		{
			return 0;
		}
		
		
		
		
		
		return 0;

	}

}
