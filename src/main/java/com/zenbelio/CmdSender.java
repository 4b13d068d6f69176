package com.zenbelio;

import android.text.format.Time;
import android.util.Log;

import com.zenbelio.bean.ClientLoginFirstResp_S;
import com.zenbelio.bean.ClientToDevice_S;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigInfo;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.thread.ReceiveConfigThread;
import com.zenbelio.thread.ReceiveLoginThread;
import com.zenbelio.thread.ReceiveOldConfigThread;
import com.zenbelio.thread.ReceiveOldScanThread;
import com.zenbelio.thread.ReceiveScanThread;
import com.zenbelio.thread.ReceiveTcpThread;
import com.zenbelio.thread.ReceiveUdpThread;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Holds one session's sockets, packets and receive threads. register or loginFirst must run before
 * reregister and reloginFirst, and StartProcessRecv before any device command, because those
 * methods use the login and work sockets and packets that only these calls create.
 */
public class CmdSender {
	  /**
	   * Static, so every instance shares it and the last constructed CmdSender decides where login
	   * traffic goes; the same holds for FirstLoginPORT, whose 8000 is replaced by the constructor
	   * argument.
	   */
	  private static String FirstLoginIP = null ;
	  private static int FirstLoginPORT = 8000 ;   //UDP
	  private static final int TcpConfigPORT = 6000; //TCP
 
  	  /**
  	   * SearchIP, APgateIP, the multicast address in getdevlist and the work server address in the
  	   * constructor all read the same system property, so setting it points all four at one host;
  	   * only their defaults differ.
  	   */
  	  private static final String SearchIP = System.getProperty("smartwifi.host", "255.255.255.255");
  	  private static final int SearchPORT = 6000;     		 //UDP
  	  private static final String APgateIP = System.getProperty("smartwifi.host", "192.168.17.254");
  	  /**
  	   * UDP port on the gateway for the first, datagram phase of setConfig; TcpConfigPORT serves
  	   * the second, stream phase.
  	   */
  	  private static final int APPORT = 4000;        		 //UDP
  	  
  	  /**
  	   * Gateway address for the TCP phase of setConfig, rebuilt on every call.
  	   */
  	  private java.net.SocketAddress configTcpsocketAddress = null;
   	  private java.net.InetAddress  configsocketAddress = null;
   	  /**
   	   * TCP connection to the work server at worksocketAddress: created unconnected by the
   	   * constructor, connected or replaced by checkTcpnetwork, closed by exit.
   	   */
   	  private Socket tcpworkclient ;
   	  public static int workServerNum = 1;
   	  private SocketAddress worksocketAddress = null;
   	  private boolean configflag = false;
   	  private ConfigInfo myInfo;
   	  // shared by every send: the sends, which run on several threads at once, are synchronized
   	  private byte[] sendbuffer = new byte[1024];
   	  /**
   	   * Length of the message built last; StartProcessRecv also uses it as the initial length of a
   	   * new work packet.
   	   */
   	  private int sendlength ;
   	  /**
   	   * Kept apart from sendbuffer, so the search packet built around this array is only ever
   	   * refilled by getdevlist.
   	   */
   	  private byte[] searchbuffer = new byte[1024];
   	  private ReceiveTcpThread		  mReceiveTcpThread = null;
   	  private ReceiveOldScanThread	  mReceiveOldScanThread = null;
   	  private ReceiveOldConfigThread  mReceiveOldConfigThread = null;
   	  private SocketAddress 		  localAddress=null;
   	  private ReceiveUdpThread        mReceiveUdpThread = null;
   	  private ReceiveScanThread       mReceiveScanThread = null;
   	  private ReceiveConfigThread     mReceiveconfigThread = null;
   	  private ReceiveLoginThread      mReceiveLoginThread = null;  //first receive loginfirst
   	  /**
   	   * Each socket here is kept across calls together with the packet built once for it; when a
   	   * method finds its socket closed it drops both, and the same call then creates a new socket,
   	   * packet and receive thread. This holds for the login, config, search and UDP work pairs.
   	   */
   	  DatagramSocket FirstLoginSocket = null;
   	  DatagramSocket configSocket = null;
   	  DatagramSocket searchSocket = null;
   	  private DatagramSocket udpworkSocket = null;
   	  DatagramPacket FirstLoginPacket = null;
   	  DatagramPacket configPacket = null;
   	  DatagramPacket searchPacket = null;
   	  /**
   	   * Datagram for UDP device commands; checkDevProtocol moves its address and port to the
   	   * addressed device's server before each one.
   	   */
   	  DatagramPacket workPacket = null;

   	 /**
   	  * Epoch milliseconds of the latest UDP lookup in checkDevProtocol; a heartbeat goes out only
   	  * when more than 60000 ms have passed since then.
   	  */
   	 private long lasttimeheart=0;
    /**
     * Shared header: the constructor fixes version 1 and zero code, checksum and len, and each
     * builder sets only cmd before writing it.
     */
    Head_S msghead = new Head_S();
	/**
	 * Shared device sub-message; uuid and subcmd are overwritten per command, while align is
	 * written into every UDP device message and is set non-zero only during the one devUpgrade
	 * request.
	 */
	ClientToDevice_S submsg = new ClientToDevice_S();
	EnumCMD msdCMD = new EnumCMD();
	private Socket  configclient;
	private OutputStream configstreamout = null;
	private OutputStream workstreamout = null;
	private long[] muuidlist = new long[32];  //保存最近一次登陆信息
	/**
	 * Number of valid entries in muuidlist, clamped to its 32 slots by loginFirst.
	 */
	private int    muuidnum; 
	/**
	 * Credentials written into the register, login and heartbeat messages; the constructor sets
	 * the name and password defaults and loginFirst sets muserid.
	 */
	public long	   muserid;
	public String  musername;
	public String  muserpwd; 
	DataInflater  mDataInflater = null; 
	
	/**
	 * Login reply whose first uuidAndservernum entries of serverlist map each device uuid to a
	 * server ip, port and istcp flag; checkDevProtocol, StartProcessRecv and StartHeart all read
	 * it.
	 */
	public ClientLoginFirstResp_S loginresp;
	
	/**
	 * Only stores settings and prepares objects: no socket is opened here, the login server ip and
	 * port go into the static fields, and the header values every later message keeps are set
	 * once.
	 */
	public CmdSender(String RemoteServerIP,int RemoteServerPORTR,DataInflater dataInflater )
	{
		  mDataInflater = dataInflater;
		  musername = "example_user";
		  muserpwd = "USER_PASSWORD";
		  FirstLoginIP = RemoteServerIP;
		  FirstLoginPORT = RemoteServerPORTR;
		  //set tcp
   	      worksocketAddress = new java.net.InetSocketAddress(System.getProperty("smartwifi.host", "203.0.113.1"), 443);
   	      // Left unconnected; the first TCP device command connects it through checkTcpnetwork.
   	      tcpworkclient = new Socket();
		  loginresp = new ClientLoginFirstResp_S();
		  msghead.version = 1;
		  msghead.code = 0;
		  msghead.checksum = 0;
		  msghead.len = 0;
		  LogOut .out  ("CmdSender" ,"init ok ");
	}
	
	/**
	 * Stops receiving by clearing the run flags of whichever TCP and UDP receive threads exist;
	 * the TCP socket is also closed, which makes a read blocked on it fail, while the UDP work
	 * socket stays open. It does not take the instance lock, so it can run while a send is in
	 * progress.
	 */
	public void exit(){
		if(this.mReceiveTcpThread != null)
		{
			this.mReceiveTcpThread.ReceiveTcpThreadrunFlag = false;
			try {
				tcpworkclient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(this.mReceiveUdpThread != null)
		{
			this.mReceiveUdpThread.ReceiveUdpThreadrunflag = false;
		}
	}
	
	
   /**
    * Provisions a device over its access point in two phases. First a DEVICE_CONFIG datagram goes
    * to the gateway: 16-byte header, ssid, password and a fixed label each padded to 64 bytes, one
    * long and four ints, so 16 + 192 + 8 + 16 = 232 bytes. An IOException there returns before the
    * second phase; otherwise a TCP frame of type 0x0C carrying the full ConfigInfo strings is
    * written to the gateway and a ReceiveOldConfigThread gets that connection.
    */
   public synchronized void setConfig(ConfigInfo myInfo,DataInflater dataInflater){
	   configflag = true;
	   String rcString = "smart switch";
	   try {
		   configsocketAddress = InetAddress.getByName(APgateIP);
		   // A socket closed since the last call is dropped with its packet, so the blocks below
		   // build both again along with a new ReceiveConfigThread.
		   if( (configSocket != null) && (configSocket.isClosed() == true) )
		   {
					Log.d("mylog", "last time closed socket");
					configSocket = null;
					configPacket = null;
		   }
		   if (configSocket == null)
		   {
					configSocket = new DatagramSocket();
					// 3 s limit on each receive from this socket.
					configSocket.setSoTimeout(3000);	
		   }
		   Log.d("mylog", "configmyInfo  = "+myInfo.astSsid);
		    msghead.cmd = msdCMD.DEVICE_CONFIG;
		    sendlength = 0;
		    /*head*/
  	  		sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
  	  		/* cmd*/
  	  		sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astSsid, 64);
  	        sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astPasswd, 64);
  	        sendlength = writeStringToSendbuffer(sendbuffer, sendlength, rcString, 64);
  	        sendlength = writeLongToSendbuffer(sendbuffer, sendlength, 0);
  	        sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 0);
  	        sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 0);
  	        sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 0);
  	        sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 0);
  	        
        	// The packet and its receive thread exist once per socket; later calls only refill its
        	// data and length.
        	if(configPacket == null)
        	{
  	        	configPacket = new DatagramPacket(sendbuffer, sendlength, configsocketAddress, APPORT);
  	        	mReceiveconfigThread = new ReceiveConfigThread(configSocket,configPacket,dataInflater);
  	        	mReceiveconfigThread.start();
			}
			// setData resets the packet length to the whole 1024-byte buffer, so setLength must
			// follow it before the send.
			configPacket.setData(sendbuffer);
			configPacket.setLength(sendlength);
			configSocket.send(configPacket);
			LogOut .out("CmdSender", "config Socket send len\uff01 = " + sendlength);
		} catch (java.io.IOException e) {
			LogOut .out("CmdSender", "config Socket connect error!!");
			e.printStackTrace();
				return; 
		}
	   /****set tcp network connect******/
 	   configTcpsocketAddress = new java.net.InetSocketAddress(APgateIP,TcpConfigPORT);
 	   try {
 		   // This constructor connects at once; a failure throws into the catch below, which
 		   // closes configclient when it is non-null.
 		   configclient = new Socket(APgateIP,TcpConfigPORT); 
 		   // Any read on this connection fails after 20 s without data.
 		   configclient.setSoTimeout(20000);
		   if(configclient.isConnected() == false) 
		   {
			  configclient.connect(configTcpsocketAddress,2000);
    		  LogOut .out  ("CmdSender" ,"config socket reconnect !");
		   }
 		  LogOut .out  ("CmdSender" ,"config socket connect ok!");
 		   configstreamout = configclient.getOutputStream();
 		   
	 		int MsgType = 0x0C;
	      	// Goes in the frame's length slot: 512 bytes minus the 8 taken by type and length.
	      	int align = 512 -8; 
	      	sendlength = 0;
	      	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
	      	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
	      	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myInfo.iIfuserPasswd);
	      	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myInfo.iIfuserWep);
	      	// Each string is cut or zero-padded to the byte width given by its LEN field in
	      	// ConfigInfo, so the frame length follows those fields.
	      	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astSsid, myInfo.astSsidLEN);
	      	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astProto, myInfo.astProtoLEN);
	      	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astkey_mgmt, myInfo.astkey_mgmtLEN);
	       	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astPasswd, myInfo.astPasswdLEN);
	    	sendlength = writeStringToSendbuffer(sendbuffer, sendlength,myInfo. astWepPasswd1, myInfo.astWepPasswdLEN);
	    	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astWepPasswd2, myInfo.astWepPasswdLEN);
	       	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astWepPasswd3, myInfo.astWepPasswdLEN);
	    	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.astWepPasswd4, myInfo.astWepPasswdLEN);
	    	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, myInfo.timezone, myInfo.timezoneLEN);
	    	
	    	// Only the built part of the 1024-byte buffer is written.
	    	configstreamout.write(sendbuffer, 0, sendlength);
	    	configstreamout.flush();
	    	
	    	 // A new reader thread is started on every call that gets this far, each on that
	    	 // call's connection.
	    	 mReceiveOldConfigThread = new ReceiveOldConfigThread(configclient,dataInflater);
	 	     mReceiveOldConfigThread.start();
			    		
			LogOut .out("CmdSender", "Socket send len\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01 = " + sendlength );
	        } catch (java.io.IOException e) {
			LogOut .out("CmdSender", "config Socket connect error!!");
			e.printStackTrace();
			try {
				if(configclient != null) configclient.close();
			} catch (IOException e1) {
			}
		}	   
 }

 /**
  * Runs two device searches. The old one multicasts three ints (type 9, length 4, a fixed id) to
  * port 7838 and starts a ReceiveOldScanThread; the new one broadcasts a 32-byte DEVICE_SEARCH
  * (16-byte header, zero uuid, zero device type, zero vid) to port 6000 from a socket kept across
  * calls, whose ReceiveScanThread is created once.
  */
 public synchronized void getdevlist(DataInflater dataInflater)
   {
	   /**old version search ******************/
	   byte[] btybuf = new byte[16];
	   int port2send = 7838;
	   String brdc_addr = System.getProperty("smartwifi.host", "224.0.0.1");  
			// try-with-resources closes the multicast socket right after the send.
			try (MulticastSocket ms = new MulticastSocket()) {
				ms.setSoTimeout(2000);
				InetAddress address0 =InetAddress. getByName(brdc_addr);
				int mstyp = 9;
				int len = 4;
				int did = 12345678;
				// sendlength also serves as the write offset into btybuf here, and the new search
				// below overwrites it.
				sendlength = 0;
				sendlength = writeIntToSendbuffer(btybuf, sendlength, mstyp);
			    sendlength = writeIntToSendbuffer(btybuf, sendlength, len);
			    sendlength = writeIntToSendbuffer(btybuf, sendlength, did);
				DatagramPacket udppackage = new DatagramPacket(btybuf, btybuf.length, address0, port2send);
				ms.send(udppackage);
				LogOut .out  ("CmdSender" ,"send b socket !");
			} catch (IOException e) {
				e.printStackTrace();
					}
			
			//receive 
			mReceiveOldScanThread = new ReceiveOldScanThread(null,dataInflater);
		    mReceiveOldScanThread.start();
		    
		   /**** new search ****/
		   try {
			   if( (searchSocket != null) && (searchSocket.isClosed() == true) )
			   {
					Log.d("mylog", "last time closed socket  ");
					searchSocket = null;
					searchPacket = null;
			   }
			   if (searchSocket == null)
			   {
				 searchSocket = new DatagramSocket();
				 // 1 s limit on each receive from the search socket.
				 searchSocket.setSoTimeout(1000);
				 Log.d("mylog", "create search socket  ");
			   }
	           long uuid = 0 ;
	           int  deviceType = 0;
	           int vid = 0;
		       java.net.InetAddress serverAddress = java.net.InetAddress.getByName(SearchIP);
		       msghead.cmd = msdCMD.DEVICE_SEARCH;             
		       sendlength = 0; 
	  	  	   // Written into searchbuffer, leaving sendbuffer as it was.
	  	  	   sendlength = writeheadToSendbuffer(searchbuffer, sendlength,msghead);
	  	       sendlength  = writeLongToSendbuffer(searchbuffer,sendlength, uuid);
		  	   sendlength = writeIntToSendbuffer(searchbuffer, sendlength, deviceType); 
		  	   sendlength = writeIntToSendbuffer(searchbuffer, sendlength, vid);
		  	   
			   // Packet and scan thread are made once per search socket; later calls reuse them.
			   if(searchPacket == null)
			   {
					 searchPacket = new DatagramPacket(searchbuffer,sendlength,serverAddress,SearchPORT);
					 mReceiveScanThread = new ReceiveScanThread(searchSocket,searchPacket,dataInflater);
					 mReceiveScanThread.start();
					 Log.d("mylog", "create searchPacket ");
			   }
		   	searchPacket.setData(searchbuffer);
			searchPacket.setLength(sendlength);
			searchSocket.send(searchPacket);
			LogOut .out  ("CmdSender" ,"send search socket !");
		    }catch (java.io.IOException e) {
			e.printStackTrace();
		  }
    } 
 /**
  * Sends CLIENT_REGISTER again with id 0 and the stored name and password, each padded to 32
  * bytes: 16 + 8 + 32 + 32 = 88 bytes. It reuses FirstLoginSocket and FirstLoginPacket, so
  * register or loginFirst must have created them first.
  */
 public synchronized void reregister()
 {
	 long id =0;
	 try {
			// The result is discarded; the call only makes an unresolvable host throw, which skips
			// the send.
			InetAddress.getByName(FirstLoginIP); 
			msghead.cmd = msdCMD.CLIENT_REGISTER;
			sendlength = 0; 
			sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, id);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, musername, 32);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, muserpwd, 32);		
			FirstLoginPacket.setData(sendbuffer);
			FirstLoginPacket.setLength(sendlength);
			FirstLoginSocket.send(FirstLoginPacket);
			LogOut .out("CmdSender", "send register socket sendlength="+sendlength );
	    	} catch (IOException e) {
			e.printStackTrace();
		  }	 
 }   
/**************************Login new session******************************/
  public synchronized void register(long id,String pwd,DataInflater dataInflater)
{
	try {	 
              if( (FirstLoginSocket != null) && (FirstLoginSocket.isClosed() == true) )
			    {
					Log.d("mylog", "last time closed socket  ");
					FirstLoginSocket = null;
					FirstLoginPacket = null;
			    }
		     if(FirstLoginSocket == null)
		       {
		    	    FirstLoginSocket = new DatagramSocket();
		    	    // 1 s receive limit; loginFirst uses 500 ms, and whichever of the two creates
		    	    // the socket fixes its timeout until it is closed.
		    	    FirstLoginSocket.setSoTimeout(1000);
		       }
	 		InetAddress serverAddress = InetAddress.getByName(FirstLoginIP); 
	 
			msghead.cmd = msdCMD.CLIENT_REGISTER;
			sendlength = 0; 
			sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, 0);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, musername, 32);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, muserpwd, 32);	
		    // The login packet and its ReceiveLoginThread are created once and shared with
		    // loginFirst, reregister and reloginFirst.
		    if(FirstLoginPacket == null)
		    {
			      FirstLoginPacket = new DatagramPacket(sendbuffer, sendlength, serverAddress, FirstLoginPORT);
			      mReceiveLoginThread = new ReceiveLoginThread(this,FirstLoginSocket,FirstLoginPacket,dataInflater);  
		          mReceiveLoginThread.start();
		    }
		    FirstLoginPacket.setData(sendbuffer);
			FirstLoginPacket.setLength(sendlength);
			FirstLoginSocket.send(FirstLoginPacket);
			LogOut .out("CmdSender", "send register socket sendlength="+sendlength );
	     } catch (IOException e) {
			 e.printStackTrace();
		 }	  
}
  
  /**
   * Repeats the login from what loginFirst saved: muserid, the stored credentials and the muuidnum
   * saved uuids. Size is 16 + 8 + 32 + 32 + 4 + 4 + 8 per uuid, so three uuids give 120 bytes.
   */
  public synchronized void reloginFirst()
  {
	  int align = 0;
	  try {
		  InetAddress.getByName(FirstLoginIP); 
		  msghead.cmd = msdCMD.CLIENT_LOGIN_FIRST;
		  sendlength = 0; 
		  sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
		  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		  sendlength = writeStringToSendbuffer(sendbuffer, sendlength, musername, 32);
		  sendlength = writeStringToSendbuffer(sendbuffer, sendlength, muserpwd, 32);
		  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, muuidnum); 
		  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align); 
		  for(int t = 0; t < muuidnum; t++)
		   {
			  sendlength = writeLongToSendbuffer(sendbuffer,sendlength,muuidlist[t]);
		   }
			FirstLoginPacket.setData(sendbuffer);
			FirstLoginPacket.setLength(sendlength);
			FirstLoginSocket.send(FirstLoginPacket);
			LogOut .out  ("CmdSender" ,"send reloginFirst socket !");
		} catch (IOException e) {
			e.printStackTrace();
				}		  
  }
  
  /**
   * Saves the user id and up to 32 uuids for reloginFirst, opens the login socket if needed and
   * sends CLIENT_LOGIN_FIRST in the layout reloginFirst repeats; the password field carries
   * muserpwd. uuidlist must hold at least as many entries as the clamped count.
   */
  public synchronized void loginFirst(long id,String pwd,int uuidnum, long[] uuidlist,DataInflater dataInflater)
   {
	   muserid = id;
	   // Clamps to the array size: uuidnum 40 keeps 32 and uuidnum 5 keeps 5; a negative count
	   // stays negative, so no uuid is copied or sent, but that count is still written into the
	   // message.
	   muuidnum = Math.min(uuidnum, muuidlist.length);
	   int align = 0;
	   for(int x = 0; (x < muuidnum)&&(x <= 32); x++)  {muuidlist[x] = uuidlist[x];}
	   
	   if( (FirstLoginSocket != null) && (FirstLoginSocket.isClosed() == true) )
	    {
			Log.d("mylog", "last time closed socket  ");
			FirstLoginSocket = null;
			FirstLoginPacket = null;
	    }
	   try {
		     if(FirstLoginSocket == null)
		    {
		    	FirstLoginSocket = new DatagramSocket();
		    	// 500 ms receive limit, kept unless register created the socket first.
		    	FirstLoginSocket.setSoTimeout(500);
		    }
		InetAddress serverAddress = InetAddress.getByName(FirstLoginIP); 
		    msghead.cmd = msdCMD.CLIENT_LOGIN_FIRST;
			sendlength = 0; 
			sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, musername, 32);
			sendlength = writeStringToSendbuffer(sendbuffer, sendlength, muserpwd, 32);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength, muuidnum); 
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align); 
			for(int t = 0; t < muuidnum; t++)
			 {
			   sendlength = writeLongToSendbuffer(sendbuffer,sendlength,muuidlist[t]);
			 }
			 if(FirstLoginPacket == null)
			 {
				FirstLoginPacket = new DatagramPacket(sendbuffer, sendlength, serverAddress, FirstLoginPORT);
				// The receive thread gets the packet with its length at the full 1024-byte buffer;
				// the send below sets it back to the message length.
				FirstLoginPacket.setLength(1024);
				mReceiveLoginThread = new  ReceiveLoginThread(this,FirstLoginSocket,FirstLoginPacket,dataInflater);  
				mReceiveLoginThread.start();
		    }
		   LogOut   .out("CmdSender", "send loginFirst sendlength = " + sendlength);   
		  FirstLoginPacket.setData(sendbuffer);
		  FirstLoginPacket.setLength(sendlength);
		  FirstLoginSocket.send(FirstLoginPacket);
		  LogOut .out  ("CmdSender" ,"send loginFirst socket !");
		} catch (IOException e) {
			e.printStackTrace();
			}
		}
  
    // returns 1 for a TCP device, 0 for a UDP device (work packet retargeted), -1 if unknown or its server does not resolve
    private int checkDevProtocol(long uuid)
    {
    	int result = 1;
    	int num = 0;
        LogOut .out  ("CmdSender" ,"uuidAndservernum:"+ loginresp.uuidAndservernum);
    	// Linear scan; the first entry whose uuid matches wins, and num equal to uuidAndservernum
    	// afterwards means no match.
    	for(num = 0; num < loginresp.uuidAndservernum; num++)
    	{
    		if(uuid == loginresp.serverlist[num].uuid) break;
    	}
    	if(num >= loginresp.uuidAndservernum) 
    	{
    		result = -1;
    		LogOut .out  ("CmdSender" ,"not find uuid in list ");
    		return result;
    	}
    	if( loginresp.serverlist[num].istcp == 1)
    	{
    		result = 1;
    	}
    	else
    	{
    		result = 0;
    		try {
				InetAddress  udpaddress  =InetAddress.getByName(loginresp.serverlist[num].serverip);
				// Retargets the shared work packet, so the caller's next UDP send goes to this
				// device's server.
				workPacket.setAddress(udpaddress);
				workPacket.setPort(loginresp.serverlist[num].port);
		/*send heart*/
				Time ctimer = new Time("GMT+8");
    	  		ctimer.setToNow();
    	  		// toMillis gives epoch milliseconds, so only the difference between calls matters
    	  		// here and the time zone named above does not change it.
    	  		long nowtime = ctimer.toMillis(false);
				 // The first UDP lookup always qualifies since lasttimeheart starts at 0. Because
				 // lasttimeheart is refreshed on every UDP lookup, a heartbeat needs a gap of over
				 // 60 s between two UDP commands: lookups at 0 s, 30 s and 100 s send heartbeats
				 // at 0 s and 100 s only.
				 if(nowtime - lasttimeheart > 60000)
	    		{
					// StartHeart rewrites sendbuffer, sendlength and msghead.cmd, so every caller
					// builds its own message only after this method returns; the instance lock is
					// reentrant, so this nested synchronized call does not block.
					StartHeart();
	    	   		lasttimeheart = nowtime;
	    	   		LogOut .out  ("CmdSender" ,"control heart !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	   		// The pause puts the heartbeats ahead of the command the caller sends next; an
	    	   		// interrupt ends it early and still returns 0.
	    	   		Thread.sleep(300);
	    		}
				lasttimeheart = nowtime;
				LogOut .out  ("CmdSender" ,"change ip port:"+loginresp.serverlist[num].serverip+" "+loginresp.serverlist[num].port);
					} catch (UnknownHostException e) {
    		           e.printStackTrace();
    		           // An unresolvable server makes callers return without sending.
    		           result = -1;
			} catch (InterruptedException e) {
			}
    	}
		return result;
    }
  
   /**
    * Makes sure the TCP work connection is open and has a reader thread. A connect failure is only
    * logged, and the caller's getOutputStream then throws on the unconnected socket. A receive
    * thread is started when none exists or the last one has cleared its run flag, after
    * interrupting the old one.
    */
   private void checkTcpnetwork()
   {
	    try
	    {
		 if(tcpworkclient.isClosed() == true ) 
		 {
			// A closed Socket cannot be connected again, so a new instance is made.
			tcpworkclient = new Socket();
			LogOut .out  ("CmdSender" ,"Socket reCreate!");
		 }
		if(tcpworkclient.isConnected() == false) 
		{
			// 2 s connect limit.
			tcpworkclient.connect(worksocketAddress,2000);
			LogOut .out  ("CmdSender" ,"Socket reconnect ok");
		}
	    }catch (IOException e1) {
		   e1.printStackTrace();
		   LogOut .out  ("CmdSender" ,"workclient tcp no connect!");
	      }
		   
	    if(mReceiveTcpThread == null)
	    {
	    	mReceiveTcpThread = new ReceiveTcpThread(tcpworkclient,mDataInflater);
	        mReceiveTcpThread.start();
	    }
	    else if(mReceiveTcpThread.ReceiveTcpThreadrunFlag == false) 
	    {
	    	mReceiveTcpThread.interrupt();
	    	mReceiveTcpThread = new ReceiveTcpThread(tcpworkclient,mDataInflater);
	        mReceiveTcpThread.start();
		}
	    
   }
   /**
    * Opens the work channels after login: TCP when isTcp is 1, then a UDP work socket for the
    * first server entry with istcp 0, with its work packet and ReceiveUdpThread. No UDP objects
    * are created when a work packet already exists or no entry is UDP.
    */
   public void StartProcessRecv(int isTcp,DataInflater dataInflater){
	   int i = 0;
	   int localport = 0 ;
	   if(isTcp == 1 )
       {
    		checkTcpnetwork();
       }
	    Log.d("mylog", "checkTcpnetwork ok ");    
		// A closed work socket is dropped with its packet, so the loop below rebuilds both.
		if( (udpworkSocket != null) && (udpworkSocket.isClosed() == true) )
	    {
			Log.d("mylog", "last time closed socket  ");
			udpworkSocket = null;
			workPacket = null;
	    }
        try {
        	 for(i= 0; i < loginresp.uuidAndservernum; i++)
        	 {
        		 if(loginresp.serverlist[i].istcp == 0)
        		 {
        			 InetAddress  serverAddress  =InetAddress.getByName(loginresp.serverlist[i].serverip);
        				 if(workPacket == null)
	        			 {  //create work Packet
        					 // Tries up to 15 local ports starting at 6001 plus the entry index:
        					 // entry 2 tries 6003 to 6017 and keeps the first that binds.
        					 for(int checklop = 0; checklop < 15; checklop++ )
        					 {
        						 localport = i + checklop + 6001;
        						if(udpworkSocket == null)
        						{
        							try {
        								udpworkSocket = new DatagramSocket(localport);
        							} catch (java.net.BindException e) {
        								// Only the last failed bind escapes, to the IOException
        								// catch at the end, and then no packet or thread is
        								// created.
        								if(checklop == 14) throw e;
        								continue;
        							}
        							udpworkSocket.setSoTimeout(300);
        							Log.d("mylog", "Create Udp socket ok,break localport= "+localport);
        							break;
        						}
        					 }
					        	 // The length starts at whatever message was built last; every UDP
					        	 // sender sets data and length again before sending, and
					        	 // checkDevProtocol retargets the address.
					        	 workPacket = new DatagramPacket(sendbuffer,sendlength,serverAddress,loginresp.serverlist[i].port);
					        	 mReceiveUdpThread = new ReceiveUdpThread(this,udpworkSocket,workPacket,dataInflater);
					        	 mReceiveUdpThread.ReceiveUdpThreadrunflag = true;
					        	 mReceiveUdpThread.start(); 
					        	 // Only one UDP work packet is made; other UDP servers are reached
					        	 // by retargeting it.
					        	 break;
        				      }
        		  	   }
        	 }
        	 LogOut .out  ("CmdSender" ,"start recv socket !");
	      } catch (IOException e1) {
			e1.printStackTrace();
		    }
  }
   
   /*******send Heartbeat******/
   public synchronized void StartHeart()
   {
	   int i=0 , j = 0 , servernum = 0;
	   String[] heartip = new String[20];
	   int[] heartport = new int[20];
	   if(udpworkSocket.isClosed() == true)  
	   { LogOut .out  ("CmdSender" ,"come in heart err and return!!");
		   
	     return;
	   }
	   // j goes back to 0 for each entry through the loop update, so every entry is compared with
	   // all servers recorded so far.
	   for(i = 0 ,j = 0 ; i < loginresp.uuidAndservernum ; i++, j=0 )
	   {
		   if(loginresp.serverlist[i].istcp == 1) continue;
		   // skip servers that already got a heartbeat
		   while(j < servernum)
		   {
			   if((loginresp.serverlist[i].serverip.compareTo(heartip[j]) ==0)&&
					  (loginresp.serverlist[i].port == heartport[j])) break;
			   j++;
		   }
		   // j equal to servernum means no match, and slot j is then the next free one: entries
		   // A:8000, A:8000, B:9000 give heartbeats to A:8000 and B:9000 only.
		   if(j>= servernum)
		   {
			   heartip[j] = loginresp.serverlist[i].serverip;
			   heartport[j] = loginresp.serverlist[i].port;
			   servernum++; 
               LogOut .out  ("CmdSender" ,"come in heart servernum = "+servernum+"serverip="+heartip[j]+"port="+heartport[j]);
			   try {
					InetAddress  serverip  = InetAddress.getByName(loginresp.serverlist[i].serverip); 
					msghead.cmd = msdCMD.CLIENT_HEART;  
					sendlength = 0; 
		  	  		sendlength = writeheadToSendbuffer(sendbuffer,sendlength,msghead);
		  	 		sendlength = writeLongToSendbuffer(sendbuffer,sendlength, muserid);
		  	 		sendlength = writeStringToSendbuffer(sendbuffer, sendlength, muserpwd, 32);
		  	 		// its own packet: the work packet stays on the server of the command that sent this heartbeat
		  	 		udpworkSocket.send(new DatagramPacket(sendbuffer, sendlength, serverip, loginresp.serverlist[i].port));
				} catch (IOException e) {
						e.printStackTrace();
							}
		   }	   
	    }		   
	   LogOut .out  ("CmdSender" ,"StartHeart!!!!");
  }
   /**********用户操作**************/
   public synchronized void setlock(long uuid,int lockstatus,DataInflater dataInflater)
   {
       int protocol = checkDevProtocol(uuid);
        if(protocol == -1 )  return;
        if(protocol == 1 )
       {
    		checkTcpnetwork();
			      
		 /*************tcp*****************/
		   int MsgType = 10;
		   // The cast keeps only the low 32 bits: uuid 0x100000005 becomes 5.
		   int align =(int)uuid;
			try {
				  sendlength = 0;
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 2*4);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, lockstatus);
	      	      // Fetched per send; on a socket that never connected this throws, and the
	      	      // command is only logged.
	      	      workstreamout = tcpworkclient.getOutputStream();
			      workstreamout.write(sendbuffer, 0, sendlength);
			      workstreamout.flush();
				} catch (IOException e) {
					e.printStackTrace();
						}
		    
       }
       else
       {/**************************UDP**********************/ 
         msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
         submsg.userid = muserid;
         submsg.uuid = uuid;
         int reservd = 0;
         submsg.subcmd = msdCMD.SET_DEVILOCK;
 	     sendlength = 0;
  		
  		sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
  	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
  	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength,  submsg.subcmd);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, lockstatus);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
  	   
        LogOut .out  ("CmdSender", "setlock msdCMD.SET_DEVILOCK="+ msdCMD.SET_DEVILOCK);
        // Offsets 28 and 29 fall in the uuid field, which spans bytes 24 to 31.
        LogOut .out  ("CmdSender", "setlock sendbuf 29 28 " + sendbuffer[29]+" " + sendbuffer[28]);
       try {
	        // workPacket already points at the server checkDevProtocol found for this uuid.
	        workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			udpworkSocket.send(workPacket);
            } catch (IOException e3) {
			e3.printStackTrace();
		}
       }	  	 
    }

  /**
   * Reads a device's lock state: TCP type 18 with the uuid and a zero flag, 16 bytes; UDP
   * GET_DEVILOCK with two zero ints after the 40-byte prefix, 48 bytes.
   */
  public synchronized void getLock(long uuid,DataInflater dataInflater)
  {
	         int protocol = checkDevProtocol(uuid);
	         if(protocol == -1 )  return;
	         if(protocol == 1 )
	         {
	        	 int MsgType = 18; 
            	 int align = (int) uuid;
          		 int ismax = 0;
	       	     checkTcpnetwork();
	       	     try {
	       	    	  sendlength = 0;
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 8);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, ismax);
		      	      workstreamout = tcpworkclient.getOutputStream();
		        	   workstreamout.write(sendbuffer, 0, sendlength);
		        	   workstreamout.flush();
	       		    } catch (IOException e) {
					e.printStackTrace();
						}   	 
	         }
	         else{
	                  msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
			          submsg.uuid = uuid;
			          submsg.subcmd = msdCMD.GET_DEVILOCK;
			          int reservd = 0;
				      sendlength = 0; 
				      sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
		  	    	  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		  	    	  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		  	    	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		  	    	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength,  submsg.subcmd);
		  	    	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
		  	    	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
		  	    	      
		             try {
		            	workPacket.setData(sendbuffer);
					    workPacket.setLength(sendlength);
					    udpworkSocket.send(workPacket);
					} catch (IOException e) {
						e.printStackTrace();
							}       
	       }	  	 
   }
  
  /**
   * Switches a device on or off: TCP type 1 with uuid and state, 16 bytes; UDP SET_DEVIONOFF with
   * state and a zero int, 48 bytes.
   */
  public synchronized void setState(long uuid, int state,DataInflater dataInflater) 
  {		  
	  Log.v("mylog", "setState userid:"+muserid+" uuid:"+uuid);
	  int protocol = checkDevProtocol(uuid);
      if(protocol == -1 )  return;
      if(protocol == 1 )
      {
	        
      	checkTcpnetwork();
      	 /*************tcp*****************/
    	   int MsgType = 1;
    	   int align =(int)uuid;
    		try {
    			  sendlength = 0;
          	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
          	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 2*4);
          	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
          	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, state);
          	      workstreamout = tcpworkclient.getOutputStream();
    		      workstreamout.write(sendbuffer, 0, sendlength);
    		      workstreamout.flush();
    			} catch (IOException e) {
    				e.printStackTrace();
    					}
      	
      }
      else
      {
          msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
		  submsg.uuid = uuid;
	      submsg.subcmd = msdCMD.SET_DEVIONOFF;
	      int align = 0;
	      sendlength = 0; 
	      sendlength = writeheadToSendbuffer(sendbuffer, 0,msghead);
	      sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		  sendlength  = writeIntToSendbuffer(sendbuffer,sendlength, submsg.align);
		  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd); 
		  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, state);
		  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
		     try {
			    workPacket.setData(sendbuffer);
				workPacket.setLength(sendlength);
				udpworkSocket.send(workPacket);
				} catch (IOException e3) {
						e3.printStackTrace();
						}
       } 
  }
  
  /**
   * Asks for the on/off state: TCP type 2 carries only the uuid, length 4 and 12 bytes in all; UDP
   * GET_DEVIONOFF is 48 bytes.
   */
  public synchronized void getState(long uuid, DataInflater dataInflater)
  {  
	  int protocol = checkDevProtocol(uuid);
      if(protocol == -1 )  return;
      if(protocol == 1 )
      {
         checkTcpnetwork();
         /*************tcp*****************/
      	 int MsgType = 2;
      	 int align =(int)uuid;
    	 try {
    	    	  sendlength = 0;
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 1*4);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
	      	      workstreamout = tcpworkclient.getOutputStream();
	        	   workstreamout.write(sendbuffer, 0, sendlength);
	        	   workstreamout.flush();
    		    } catch (IOException e) {
				e.printStackTrace();
					}
       	
      }
      else 
      {
        msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
        submsg.uuid = uuid;
        int reservd = 0;
        submsg.subcmd = msdCMD.GET_DEVIONOFF;
	    sendlength = 0; 
	    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
  	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
  	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength,  submsg.subcmd);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
  	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	     try {
		    workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			udpworkSocket.send(workPacket);
			} catch (IOException e3) {
					e3.printStackTrace();
					}
      }  
  }
  
  /**
   * Sets a device timer. The TCP frame, type 5 with 44 payload bytes and 52 in all, sends uuid,
   * itimerMode, opmode, status and seven time fields, with the month less 1 and the year less
   * 1900. The UDP message, 40 + 40 = 80 bytes, sends the month and year as given.
   */
  public synchronized void setTimer(long uuid,ConfigTimer mytimer,DataInflater dataInflater)
  { 
	  
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
    	   checkTcpnetwork();
			      
		 /*************tcp*****************/
		   int MsgType = 5;
		   int align =(int)uuid;
			try {
				  sendlength = 0;
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 11*4);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.itimerMode);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.opmode);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.istatus);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_sec);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_min);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_hour);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mday);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mweek);
	      	      // Month 12 becomes 11 and year 1900 + N becomes N, on this path only.
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mon -1);
	              sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_year -1900);
	      	      workstreamout = tcpworkclient.getOutputStream();
				      workstreamout.write(sendbuffer, 0, sendlength);
				      workstreamout.flush();
				      LogOut .out  ("CmdSender" ,"send tcp timer ok");
				} catch (IOException e) {
					e.printStackTrace();
						}      	
       }
       else {
    	   /**************************UDP**********************/ 
       	      msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
	          submsg.uuid = uuid;
	          submsg.subcmd = msdCMD.SET_DEVTIMER;
		      sendlength = 0; 
		      sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
		  	  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		  	  sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		  	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		  	  sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		      // opmode comes before itimerMode here, the reverse of the TCP order.
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.opmode);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.itimerMode);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.istatus);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_sec);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_min);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_hour);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mday);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mweek);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_mon);
		      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, mytimer.tm_year);
		     try {
			    workPacket.setData(sendbuffer);
				workPacket.setLength(sendlength);
				udpworkSocket.send(workPacket);
				} catch (IOException e) {
						e.printStackTrace();
						}
       }
  }
  
  
  /**
   * Asks for the timer: TCP type 6 with the uuid and a zero int, length 8 and 16 bytes; UDP
   * GET_DEVTIMER, 48 bytes.
   */
  public synchronized void getTimer(long uuid,DataInflater dataInflater)
  { 	  
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
    	 	checkTcpnetwork();
	    	int MsgType = 6;
		    int align =(int)uuid;
			try {
			      sendlength = 0;
      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 1*8);
      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 0);
			      workstreamout = tcpworkclient.getOutputStream();
		          workstreamout.write(sendbuffer, 0, sendlength);
			      workstreamout.flush();
				    } catch (IOException e) {
					e.printStackTrace();
							}
       }
       else
       {
        msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
        submsg.uuid = uuid;
        int reservd = 0;
        submsg.subcmd = msdCMD.GET_DEVTIMER;
	    sendlength = 0; 
		    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	        sendlength = writeLongToSendbuffer(sendbuffer, sendlength,muserid);
			sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
	        sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
			sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
 
    try {
	     workPacket.setData(sendbuffer);
		 workPacket.setLength(sendlength);
		 udpworkSocket.send(workPacket);
		} catch (IOException e) {
				e.printStackTrace();
					}
       }
  }
  
  /**
   * Sets the device clock from six ConfigClock fields sent unchanged on both paths, unlike
   * setTimer's TCP path: TCP type 11 with length 28 (uuid plus six ints), 36 bytes; UDP
   * SET_DEVCLOCK, 40 + 24 = 64 bytes.
   */
  public synchronized void setdevClock(long uuid,ConfigClock myclockr,DataInflater dataInflater) 
  { 
	  
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
    	   checkTcpnetwork();
			      
		 /*************tcp*****************/
		   int MsgType = 11;
		   int align =(int)uuid;
		   try {
				  sendlength = 0;
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 7*4);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_sec);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_min);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_hour);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_mday);
	      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_mon);
	              sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_year);
	      	      workstreamout = tcpworkclient.getOutputStream();
			      workstreamout.write(sendbuffer, 0, sendlength);
			      workstreamout.flush();
			      LogOut .out  ("CmdSender" ,"send setdevClock ok");
				} catch (IOException e) {
					e.printStackTrace();
						}
       }
       else 
       {
	         msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
	         submsg.uuid = uuid;
		     submsg.subcmd = msdCMD.SET_DEVCLOCK;
		     sendlength = 0; 
		     sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
		     sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
			 sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
	         sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_sec);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_min);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_hour);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_mday);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_mon);
		     sendlength = writeIntToSendbuffer(sendbuffer, sendlength, myclockr.tm_year);
       try {
		    workPacket.setData(sendbuffer);
			workPacket.setLength(sendlength);
			udpworkSocket.send(workPacket);
			} catch (IOException e) {
					e.printStackTrace();
					}
       }
  }
  
  /**
   * Asks for the device clock: TCP type 8 with only the uuid, 12 bytes; UDP GET_DEVCLOCK, 48
   * bytes.
   */
  public synchronized void getClock(long uuid,DataInflater dataInflater)
  {    	  
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
    	      checkTcpnetwork();
    	      int MsgType = 8;
		      int align =(int)uuid;
			  try {
					  sendlength = 0;
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 1*4);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
		      	      workstreamout = tcpworkclient.getOutputStream();
				      workstreamout.write(sendbuffer, 0, sendlength);
					  workstreamout.flush();
					  LogOut .out  ("CmdSender" ,"send getClock ok");
					} catch (IOException e) {
						e.printStackTrace();
							}
       }
       else
       {
         msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
         submsg.uuid = uuid;
         int reservd = 0;
         submsg.subcmd = msdCMD.GET_DEVCLOCK;
	    sendlength = 0; 
	    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
    try {
	     workPacket.setData(sendbuffer);
		 workPacket.setLength(sendlength);
		 udpworkSocket.send(workPacket);
		} catch (IOException e) {
				e.printStackTrace();
					}
       }
  }
 
 /**
  * Renames a device; devname must be non-null since its UTF-8 bytes are taken. TCP type 20 has
  * length 28, the uuid plus the name cut or zero-padded to 24 bytes, 36 bytes in all; UDP
  * SET_DEVNAME pads the name to 64 bytes, 104 in all. The cut is per byte, so a multi-byte
  * character at the limit can be split.
  */
 public synchronized void setDeviceName(long uuid,String devname,DataInflater dataInflater)
  {
	  
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
        	checkTcpnetwork();
	    	int MsgType = 20;
		    int align =(int)uuid; 
			try {
					  sendlength = 0;
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 7*4);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
		      	      sendlength = writeStringToSendbuffer(sendbuffer, sendlength,devname, 24);
		      	      workstreamout = tcpworkclient.getOutputStream();
				      workstreamout.write(sendbuffer, 0, sendlength);
					  workstreamout.flush();
					  LogOut .out  ("CmdSender" ,"send setname\uff1a"+devname+" "+devname.length());
					} catch (IOException e) {
						e.printStackTrace();
							}	 
       }
       else
       {
        msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
        submsg.uuid = uuid;
        submsg.subcmd = msdCMD.SET_DEVNAME;
	    sendlength = 0; 
	    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.align); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
	    
	    sendlength = writeStringToSendbuffer(sendbuffer, sendlength,devname, 64);
	    
    try {
	     workPacket.setData(sendbuffer);
		 workPacket.setLength(sendlength);
		 udpworkSocket.send(workPacket);
		} catch (IOException e) {
				e.printStackTrace();
					}
       }
  }
 
 /**
  * Asks for the device name: TCP type 21 with only the uuid, 12 bytes; UDP GET_DEVNAME, 48 bytes.
  */
 public synchronized void getDeviceName(long uuid,DataInflater dataInflater)
 {
	   int protocol = checkDevProtocol(uuid);
       if(protocol == -1 )  return;
       if(protocol == 1 )
       {
              checkTcpnetwork();
    	      int MsgType = 21;
		      int align =(int)uuid;
			  try {
					  sendlength = 0;
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, MsgType);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, 1*4);
		      	      sendlength = writeIntToSendbuffer(sendbuffer, sendlength, align);
		      	      workstreamout = tcpworkclient.getOutputStream();
				      workstreamout.write(sendbuffer, 0, sendlength);
					  workstreamout.flush();
					  LogOut .out  ("CmdSender" ,"send getname ok");
					} catch (IOException e) {
						e.printStackTrace();
							}
       }
       else
       {
	    msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
        submsg.uuid = uuid;
        int reservd = 0;
        submsg.subcmd = msdCMD.GET_DEVNAME;
	    sendlength = 0; 
	    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	    sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
		sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
		sendlength  = writeIntToSendbuffer(sendbuffer,sendlength, submsg.align); 
		sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	    sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	    
    try {
	     workPacket.setData(sendbuffer);
		 workPacket.setLength(sendlength);
		 udpworkSocket.send(workPacket);
		} catch (IOException e) {
				e.printStackTrace();
					}
       }
 } 
 /**
  * Sends DEV_UPGRADE over the UDP work socket for any uuid found in the login list, with no TCP
  * branch. filesize travels in the align slot, followed by five fixed strings padded to 16, 16,
  * 16, 32 and 16 bytes: 40 + 96 = 136 bytes.
  */
 public synchronized void devUpgrade(long uuid, int filesize, DataInflater dataInflater)
 {
       String serverip ="203.0.113.2";
       String ftpusername="ftpuser";
       String ftppwd="FTP_PASSWORD";
       String ftppath="ftpuser";
       String filename="update.tar.gz";
       if(checkDevProtocol(uuid) == -1 )  return;
    msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
    submsg.uuid = uuid;
    submsg.subcmd = msdCMD.DEV_UPGRADE;
    submsg.align = filesize;
    sendlength = 0; 
    sendlength = writeheadToSendbuffer(sendbuffer, sendlength, msghead);
	sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
	sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
	sendlength  = writeIntToSendbuffer(sendbuffer,sendlength, submsg.align); 
	submsg.align = 0; // the file size goes in this request alone
	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
	
	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, serverip, 16);
	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, ftpusername, 16);
	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, ftppwd, 16);
	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, ftppath, 32);
	sendlength = writeStringToSendbuffer(sendbuffer, sendlength, filename, 16);
	try {
		     workPacket.setData(sendbuffer);
			 workPacket.setLength(sendlength);
			 udpworkSocket.send(workPacket);
			} catch (IOException e) {
					e.printStackTrace();
						}
  }
 
 /**
  * Sends DEV_UPGRADE_BACK over the UDP work socket with no TCP branch: the 40-byte prefix plus two
  * zero ints, 48 bytes.
  */
 public synchronized void setDevback(long uuid,DataInflater dataInflater)
{    	  
	   int reservd = 0;
	   if(checkDevProtocol(uuid) == -1 )  return;
   	  msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
      submsg.uuid = uuid;
      submsg.subcmd = msdCMD.DEV_UPGRADE_BACK;
	    sendlength = 0; 
    sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
	sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
	sendlength  = writeIntToSendbuffer(sendbuffer,sendlength, submsg.align); 
	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
    
	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	Log.v("mylog", "DEV_UPGRADE_BACK");
	try {
	     workPacket.setData(sendbuffer);
		 workPacket.setLength(sendlength);
		 udpworkSocket.send(workPacket);
		} catch (IOException e) {
				e.printStackTrace();
					}
  } 

   /**
    * Sends GET_DEV_VERSION over UDP only, in the same 48-byte layout as setDevback.
    */
   public synchronized void getDeVersion(long uuid,DataInflater dataInflater)
 {
       int reservd = 0;
       if(checkDevProtocol(uuid) == -1 )  return;
   	   msghead.cmd = msdCMD.CLIENT_TO_DEVICE;
       submsg.uuid = uuid;
       submsg.subcmd = msdCMD.GET_DEV_VERSION;
	   sendlength = 0; 
	   sendlength = writeheadToSendbuffer(sendbuffer, sendlength,msghead);
	   sendlength = writeLongToSendbuffer(sendbuffer, sendlength, muserid);
	   sendlength = writeLongToSendbuffer(sendbuffer, sendlength, submsg.uuid);
	   sendlength  = writeIntToSendbuffer(sendbuffer,sendlength, submsg.align); 
	   sendlength = writeIntToSendbuffer(sendbuffer, sendlength, submsg.subcmd);
	   
	   sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	   sendlength = writeIntToSendbuffer(sendbuffer, sendlength, reservd);
	   try {
		     workPacket.setData(sendbuffer);
			 workPacket.setLength(sendlength);
			 udpworkSocket.send(workPacket);
			} catch (IOException e) {
					e.printStackTrace();
						}
  } 
   
   /**
    * Little-endian, low byte first: 0x1234 is written as 34 12, and the result is offset + 2.
    * There is no bounds check, so the caller keeps offset + 2 within the array.
    */
   private int writeShortToSendbuffer(byte[] dstbuf, int offset, short srcint)
   {
	   int i;
	   for(i = 0; i < 2; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	   offset += 2;
	   return offset;
   }
   /**
    * Little-endian, low byte first: 0x0C becomes 0C 00 00 00 and -1 becomes FF FF FF FF. Returns
    * offset + 4; writing past the array end throws ArrayIndexOutOfBoundsException, so messages
    * must fit in 1024 bytes, or 16 for getdevlist's buffer.
    */
   private int writeIntToSendbuffer(byte[] dstbuf,int offset ,int srcint)
   {
	  int i = 0;
	  for(i = 0; i < 4; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	  offset += 4;
	  return offset;
   }
   
   /**
    * Same little-endian order over eight bytes: 5 becomes 05 followed by seven zero bytes; returns
    * offset + 8.
    */
   private int writeLongToSendbuffer(byte[] dstbuf,int offset ,long srclong)
   {
	  int i = 0;
	  for(i = 0; i < 8; i++)
	   {
			   dstbuf[i+offset] = (byte) (srclong  >> i*8);        			  
	   }
	  offset += 8;
	  return offset;
   }
   
   // little-endian header: version, cmd, len, code (2 bytes each), checksum, align (4 bytes each)
   private int writeheadToSendbuffer(byte[] dstbuf, int offset, Head_S mhead)
   {
	   // Each field is cut to its width, so a cmd above 0xFFFF loses its high bits; the header
	   // always takes 16 bytes, and the payload starts at offset + 16.
	   int srcint = mhead.version;
	   int i;
	   for(i = 0; i < 2; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);
	   }
	   offset += 2;
	   srcint = mhead.cmd;
	   for(i = 0; i < 2; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
       offset += 2;
	   srcint = mhead.len;
	   for(i = 0; i < 2; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	   offset += 2;
	   
	   srcint = mhead.code;
	   for(i = 0; i < 2; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	   offset += 2;
	   
	   srcint = mhead.checksum;
	   for(i = 0; i < 4; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	   offset += 4;
	   srcint = mhead.align;
	   for(i = 0; i < 4; i++)
	   {
			   dstbuf[i+offset] = (byte) (srcint >> i*8);        			  
	   }
	   offset += 4;
	   return offset;
   }
   
   /**
    * Writes srcstr as UTF-8 into a fixed field of len bytes: at most len bytes are copied, any
    * rest is zeroed, and the offset always advances by len. "abc" with len 8 writes 61 62 63 and
    * five zeros and returns offset + 8; a 40-byte name with len 32 keeps its first 32 bytes with
    * no terminating zero. srcstr must be non-null.
    */
   private int writeStringToSendbuffer(byte[] dstbuf, int offset, String srcstr, int len)
   {
	   byte[] tmpbyte = null;
		try {
			// Every Java platform must support UTF-8, so this catch does not run in practice.
			tmpbyte = srcstr.getBytes("utf-8");
		   } catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
		}
		int i;
		int copylen = 0;
		copylen = tmpbyte.length;
		
		int tmpoffset = offset;
        Log.v("mylog","String len= "+copylen);
		if(len < copylen) {
			copylen = len;
		}
		for(i = 0; i < copylen; i++)
		{
			   dstbuf[i+tmpoffset] = tmpbyte[i];
		}
		tmpoffset += copylen;
		if(len > copylen)
		{
		for(i = 0; i < len - copylen; i++)
			{
				   dstbuf[i+tmpoffset] = 0;
			}
			tmpoffset += len;
		}
		return (offset += len);
   }
}
