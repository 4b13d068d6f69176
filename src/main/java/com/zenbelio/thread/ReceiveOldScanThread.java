package com.zenbelio.thread;

import com.zenbelio.bean.SearchResp;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class ReceiveOldScanThread  extends Thread {

	private InputStream inStream = null;
	private String str = null;
	
	int recvbufint[]=new int[128];
	
	int localPort =7838;
	public boolean udprecvrunningflag=false;
	
		
	
	private DataInflater mdataInflater;
	
	private byte[] buf;
	String multicastHost ="224.0.0.2";
	MulticastSocket multicastSocket;
	InetAddress serverAddress;
	DatagramPacket udppackage;
	
	
	/**
	 * Holds at most 40 devices. Matching replies past that are only logged, and slots from devnum
	 * on stay null.
	 */
	SearchResp[] mysearch=new SearchResp[40];

	int devnum=0;
	
	public ReceiveOldScanThread(DatagramSocket t_socket,DataInflater tdataInflater) {
		
		mdataInflater=tdataInflater;
		
		buf=new byte[512];
		
		 localPort =7838;
		
		try {
			multicastSocket = new MulticastSocket(localPort);
			// This timeout is what ends run: 2 seconds without a datagram makes receive throw, and
			// the result is reported.
			multicastSocket.setSoTimeout(2000);
			serverAddress = InetAddress.getByName(multicastHost);
			multicastSocket.joinGroup(serverAddress);
			udppackage = new DatagramPacket(buf, buf.length,
					serverAddress, localPort);
		
				
				
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		LogOut.out("ReceiveUdpThread", "receive Thread!");
	}

	public void run() {
	int p,tint;
		String tmstr=null;
		// no socket on the port or no group joined: the search ends with no old device
		if(udppackage == null)
		{
			mdataInflater.inflateGetOldDevListCallback(1002, devnum, mysearch);
			if(multicastSocket != null) multicastSocket.close();
			return;
		}
		try {
			while(true) {
				multicastSocket.receive(udppackage);
				byte[] recvbyte = udppackage.getData();
				
				
				tmstr=null;
				// assemble little-endian ints from the received bytes
				for (p = 0; p < recvbyte.length;) {
					 tint = 0;

					tint = tint
							| (buf[p + 3] & 0xff);
					tint = tint << 8;
					tint = tint
							| (buf[p + 2] & 0xff);
					tint = tint << 8;
					tint = tint
							| (buf[p + 1] & 0xff);
					tint = tint << 8;
					tint = tint
							| (buf[p] & 0xff);

					 tmstr = tmstr + tint + " ";
					
					recvbufint[p / 4] = tint;
					p += 4;
				}
				
				if(recvbufint[0]==9 && devnum < mysearch.length)
				{
					
					// Only the uuid comes from the reply; devtype is fixed at 1 and vid at 100.
					mysearch[devnum]=new SearchResp();
					mysearch[devnum].uuid=recvbufint[2];
					mysearch[devnum].devtype=1;
					mysearch[devnum].vid=100;
					devnum++;

				}
				else
				{
					LogOut.out("ReceiveUdpThread", "receive udp br socket="+tmstr+"devid="+recvbufint[2]);
				}
						
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogOut.out("Receive zubo recv Thread",
					"exit zubo recv thread!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
			// The list is reported from this failure path, which is the only way out of the loop.
			mdataInflater.inflateGetOldDevListCallback(1002, devnum, mysearch);
			
			try {
				multicastSocket.leaveGroup(serverAddress);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			multicastSocket.close();
			return;
			
		}

	}
}
