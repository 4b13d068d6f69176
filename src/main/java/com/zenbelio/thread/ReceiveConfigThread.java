/*
 * Listens on a UDP socket for device configuration replies and passes each parsed one to the
 * DataInflater. The constructor binds a private packet to recvbyte. Before every receive, run
 * clears that packet and resets its length, then parses the header; for DEVICE_CONFIG_RESP it
 * parses the body and reports its uuid and devtype. The loop ends only on an IOException, such as
 * a timeout or a closed socket, after which the socket is closed.
 */
package com.zenbelio.thread;

import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.RecvConfigInfo;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class ReceiveConfigThread extends Thread {

	private byte[] recvbyte=new byte[1024];

	private DataInflater dataInflater;						
	
	DatagramSocket socket;
	DatagramPacket udppackage;

	public ReceiveConfigThread(DatagramSocket t_socket,	DatagramPacket spackage, DataInflater dataInflater) {

		socket = t_socket;
		// its own packet: the sender refills spackage, which would take the reply away from recvbyte
		udppackage = new DatagramPacket(recvbyte, recvbyte.length);

		this.dataInflater=dataInflater;

	}


	public void run() {
		int readLength = 0;
		Head_S recvheadmsg=new Head_S();
		EnumCMD msdCMD=new EnumCMD();
		try {
			while (true) {
				
				// Zeroing and restoring the full length on each pass keeps bytes of a longer
				// earlier datagram out of a shorter reply. It also undoes receive shrinking the
				// length to the previous datagram's size.
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				
				
				socket.receive(udppackage);
				readLength = udppackage.getLength();
				LogOut.out("ReceiveConfigThread", "recvdata len = " + readLength);
				

				recvheadmsg.getheader(recvbyte,readLength);
				if(recvheadmsg.cmd==msdCMD.DEVICE_CONFIG_RESP)
				{
					RecvConfigInfo myconfig=new RecvConfigInfo();
					// A negative result from getconfigmsg marks a body that did not parse, so the
					// datagram is dropped and the loop waits for the next one.
					if(myconfig.getconfigmsg(recvbyte, readLength) < 0) continue;
					LogOut.out("CmdSender", "CONFIG_RESP uuid= "+myconfig.uuid);
					dataInflater.inflateGetDevidCallback(recvheadmsg.cmd, myconfig.uuid,myconfig.devtype);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			
            socket.close();
			LogOut.out("ConfigThread", "exit config recvthread#################################");
		}

	}
}
