/*
 * Gathers replies to a device search from a UDP socket shared with the sender. Each datagram is
 * received into recvbyte and its header parsed. Each DEVICE_SEARCH_RESP body is parsed into the
 * next of up to 40 SearchResp slots. The loop ends only when receive throws, such as on the
 * socket's timeout; the count and list then go to inflateGetDevListCallback and the socket is
 * closed.
 */
package com.zenbelio.thread;

import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class ReceiveScanThread extends Thread{

	private InputStream inStream=null;
	private String str=null;

	int localPort =7838;
	public boolean udprecvrunningflag=false;
	
	
	DatagramSocket udpsocket = null;
	DatagramPacket udppackage = null;
	EnumCMD msdCMD=new EnumCMD();
	Head_S recvheadmsg=new Head_S();
	
	
	private byte[] recvbyte=new byte[1024];
	
	private DataInflater mdataInflater;
	public ReceiveScanThread(DatagramSocket t_socket,DatagramPacket spackage,DataInflater tdataInflater)
	{
		mdataInflater=tdataInflater;
	
		udpsocket=t_socket;
		// its own packet: the sender refills spackage, which would take the replies away from recvbyte
		udppackage=new DatagramPacket(recvbyte,recvbyte.length);
		
	}



	SearchResp[] mysearch=new SearchResp[40];
	int devnum=0;
	public void run()
	{
		int readLength=0;
		// Resetting the count starts each run with an empty result; new replies overwrite the
		// earlier slots.
		devnum=0;
		while(true)
		{
			
			try {
				// Clearing the buffer and restoring its full length before each receive keeps a
				// shorter reply from being parsed with bytes of a longer earlier one.
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				udpsocket.receive(udppackage);
				readLength = udppackage.getLength();
				str =new String(recvbyte);
				LogOut.out("CmdSender", "recvdata len = "+readLength);
				recvheadmsg.getheader(recvbyte,readLength);
				// Any other command, and any reply past the fortieth, is dropped without a log.
				if(recvheadmsg.cmd==msdCMD.DEVICE_SEARCH_RESP && devnum < mysearch.length)
				{
					mysearch[devnum]=new SearchResp();
					mysearch[devnum].getsearchmsg(recvbyte,readLength);
					devnum++;

				}


			} catch (IOException e) {
				e.printStackTrace();
				LogOut.out("Receive broadcast newdevice recv Thread",
						"exit recv thread!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				
				mdataInflater.inflateGetDevListCallback(msdCMD.DEVICE_SEARCH_RESP, devnum, mysearch);
				udpsocket.close();
				return ;
			}
		
		}
		

	}
}
