/*
 * Runs the UDP exchange for registration and first login. Each pass sends a login request through
 * CmdSender unless one has already succeeded, then waits for a reply and dispatches on the header
 * command. A register reply reports the user id and ends the thread. A first-login reply is parsed
 * into the sender's shared loginresp under the sender's lock, starts the sender's receive
 * processing over UDP or TCP, and is reported. Three passes in a row without a code-0 reply end
 * the loop, and the socket is then closed.
 */
package com.zenbelio.thread;

import android.util.Log;

import com.zenbelio.CmdSender;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.bean.RegisterResp;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;

public class ReceiveLoginThread extends Thread{

	private Socket s2;
	private String str=null;
	DatagramSocket udpsocket = null;
	DatagramPacket udppackage = null;
	EnumCMD msdCMD=new EnumCMD();
	CmdSender msgsender=null;




	private byte[] recvbyte=new byte[1024];
	private DataInflater dataInflater;

	public ReceiveLoginThread(CmdSender tmpsender,DatagramSocket t_socket,DatagramPacket spackage, DataInflater dataInflater)
	{

		msgsender=tmpsender;

		udpsocket=t_socket;
		// its own packet: the sender refills spackage, which would take the reply away from recvbyte
		udppackage=new DatagramPacket(recvbyte,recvbyte.length);
		this.dataInflater=dataInflater;

	}


	public void run()
	{
		int readLength=0;
		int resentcnt=0;
		int loginflag=0;
		Head_S recvheadmsg=new Head_S();

		while(true)
		{
			// The counter rises on every pass and only a reply with code 0 resets it. From 0,
			// passes 1, 2 and 3 run, and the fourth increment to 4 breaks out.
			resentcnt++;
			if(resentcnt > 3 )
				break;
			try {
				// loginflag stays 0 until a first-login reply parses, so each retry resends the
				// request but a success stops further sends.
				if(loginflag==0)
					msgsender.reloginFirst();
				Arrays.fill(recvbyte, (byte) 0);
				udppackage.setData(recvbyte);
				udppackage.setLength(1024);
				udpsocket.receive(udppackage);
				readLength = udppackage.getLength();
				str =new String(recvbyte);
				LogOut.out("CmdSender", "login recvdata len = "+readLength);
				recvheadmsg.getheader(recvbyte,readLength);
				// A nonzero header code is reported as DEV_ERROR with that code. The counter is
				// not reset, so such replies count toward the three-pass limit.
				if(recvheadmsg.code!=0)
				{

					LogOut.out("CmdSender", "login recvdata error code = "+recvheadmsg.code);
					dataInflater.inflateGetErrorDataCallback(msdCMD.DEV_ERROR,0,recvheadmsg.code);
					continue;
				}
				resentcnt=0;

				if(recvheadmsg.cmd==msdCMD.CLIENT_REGISTER_RESP)
				{
					RegisterResp myregister=new RegisterResp();
					myregister.getregistermsg(recvbyte,readLength);
					dataInflater.inflateRegisterCallback(recvheadmsg.cmd, myregister.userid);
					LogOut.out("CmdSender", "RegisterResp userid = "+myregister.userid);
					break;
				}

				else if(recvheadmsg.cmd==msdCMD.CLIENT_LOGIN_FIRST_RESP)
				{
					loginflag=0;
					LogOut.out("CmdSender", "CLIENT_LOGIN_FIRST_RESP recv");
					// the heartbeat and the sends walk loginresp under the sender's lock
					synchronized (msgsender) {
					int ret=msgsender.loginresp.getsubmsg(recvbyte, readLength);
					LogOut.out("CmdSender", "LoginFirst resp readLength =" + readLength);
					// A negative parse result is reported with that value. Because loginflag is
					// still 0, the next pass resends the login.
					if(ret<0)
					{

						LogOut.out("CmdSender", "LoginFirst resp parse err");
						dataInflater.inflateGetErrorDataCallback(msdCMD.CLIENT_LOGIN_FIRST_RESP,0,ret);

						continue;


					}
					LogOut.out("CmdSender", "LoginFirst servernum:"+msgsender.loginresp.uuidAndservernum+"userid="+msgsender.loginresp.userid+"IP="+msgsender.loginresp.serverlist[0].serverip+"port="+msgsender.loginresp.serverlist[0].port);
					int uuidcnt = 0;
					int istcpflag=0;
					for (uuidcnt = 0; uuidcnt < msgsender.loginresp.uuidAndservernum; uuidcnt++) {
						Log.d("mylog", "Login uuid="	+ msgsender.loginresp.serverlist[uuidcnt].uuid+" Istcp="+msgsender.loginresp.serverlist[uuidcnt].istcp);
					}
					// If any server entry has istcp equal to 1, StartProcessRecv gets 1; otherwise
					// it gets 0.
					for (uuidcnt = 0; uuidcnt < msgsender.loginresp.uuidAndservernum; uuidcnt++) {
						if (msgsender.loginresp.serverlist[uuidcnt].istcp == 1) {
							istcpflag = 1;
						}
					}
					msgsender.StartProcessRecv(istcpflag,dataInflater);
					dataInflater.inflateLoginCallback(msdCMD.CLIENT_LOGIN_FIRST_RESP, msgsender.loginresp.userid, msgsender.loginresp);
					}
					// keep listening until the timeouts end the loop, for the reply to a login sent
					// on this socket meanwhile
					loginflag=1;
					continue;

				}
				else
				{

					// A reply with code 0 but an unexpected command has already reset the counter
					// and is only logged.
					LogOut.out("CmdSender", "exit recv err date :"+readLength);
					continue;

				}


			} catch (IOException e) {
				e.printStackTrace();

				// A failed receive, such as a timeout, counts as a failed pass; the loop goes on
				// and resends until the limit is reached.
				LogOut.out("CmdSender", "timeout,exit register and login thread ");
				continue;
			}
		}


		LogOut.out("CmdSender", "exit udp login recvthread#################################");
		udpsocket.close();



	}

}
