/*
 * Waits on a TCP socket for a configuration reply in an older device protocol, read as
 * little-endian 32-bit words. A reply whose first word is 12 sets the app's recvconfigflag and
 * reports word 2 as the device id, with command 1004 and type 1. Replies with any other first word
 * are logged and the next read follows. The thread ends after that reply, at end of stream or on a
 * failed read, closing the socket.
 */
package com.zenbelio.thread;

import android.util.Log;

import com.zenbelio.app.SmartInfo;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ReceiveOldConfigThread extends Thread{

	private InputStream inStream=null;
	private String str=null;

	private int[] recvbufint=new int[128];

	private byte[] buf;
	private Socket s2;
	private DataInflater dataInflater;	




	public ReceiveOldConfigThread(Socket t_s,DataInflater dataInflater)
	{

		s2=t_s;
		this.dataInflater=dataInflater;
		try {
			inStream = t_s.getInputStream();
			LogOut.out("ReceiveConfigThread", "in config read thread: ");
		} catch (IOException e) {
			e.printStackTrace();
		}


	}





	public void run()
	{
		int iReadNum,p,tint,tread;
		byte tmpByte;
		while(true)
		{
			buf=new byte[512];
			try {
				iReadNum = inStream.read(buf);
				if (iReadNum != -1) {
					tread = iReadNum;
					// read socket data as little-endian ints
					for (p = 0; p < tread;) {

						tint = 0;
						// buf[p] is the lowest byte, so bytes 0C 00 00 00 give 12. Since p stays a
						// multiple of four below at most 512, p + 3 never passes the end of the
						// fresh 512-byte buf.
						tmpByte = buf[p + 3];
						tint = tint | (tmpByte & 255);
						tint = tint << 8;
						tmpByte = buf[p + 2];
						tint = tint | (tmpByte & 255);
						tint = tint << 8;
						tmpByte = buf[p + 1];
						tint = tint | (tmpByte & 255);
						tint = tint << 8;
						tmpByte = buf[p];
						tint = tint | (tmpByte & 255);
						
						recvbufint[p/4]=tint;

						p += 4;
					}
					// Word 0 is the command and 12 is the only one accepted here; word 2 carries
					// the id handed on.
					if(recvbufint[0]==12)
					{
						Log.d("ReceiveConfigThread", "接收到数据了,代表配置成功:"+recvbufint[2]);
						
						SmartInfo.getInstance().recvconfigflag=true;
						
						dataInflater.inflateGetDevidCallback(1004, recvbufint[2], 1);
						
						if (inStream != null) {
							inStream.close();

						}
						// Clearing s2 after closing keeps the close after the loop from running a
						// second time.
						if (s2 != null) {
							s2.close();
							s2 = null;
						}
						break;
					}else
					{
						LogOut.out("ReceiveConfigThread","receive config data err!");
						continue;
					}
				}else
				{
					LogOut.out("ReceiveConfigThread","config read data err!");
					
				}
					
				} catch (IOException e) {
					LogOut.out("ReceiveConfigThread","receive socket timeout!");
					
					e.printStackTrace();
				}

				// Only end of stream or a failed read reaches this point; a mismatched reply has
				// already continued above.
				break;
		}
		try {
			if (s2 != null) s2.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogOut.out("ConfigThread", "exit TCPconfig recvthread#################################");

	}



}
