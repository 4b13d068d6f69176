/*
 * Receives device datagrams on the given UDP socket, decodes each one's header and, for replies
 * that carry a sub-message, the sub-message. It then hands each recognized reply to a DataInflater
 * callback. One 1024-byte buffer, one packet, one header object and one sub-message object are
 * reused for every datagram. On entry and again after more than 167 passes without a header code
 * of zero, it starts the heartbeat through CmdSender. It loops until ReceiveUdpThreadrunflag is
 * cleared, then closes the socket.
 */
package com.zenbelio.thread;

import com.zenbelio.CmdSender;
import com.zenbelio.bean.ClientToDevice_S;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.DeVersionResp_S;
import com.zenbelio.bean.DevClockResp_S;
import com.zenbelio.bean.DevNameResp_S;
import com.zenbelio.bean.DevTimerResp_S;
import com.zenbelio.bean.EnumCMD;
import com.zenbelio.bean.Head_S;
import com.zenbelio.util.DataInflater;
import com.zenbelio.util.LogOut;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;

public class ReceiveUdpThread extends Thread {
    private DataInflater dataInflater;
    private Socket socket;
    private String text = null;

    DatagramSocket udpsocket = null;
    public DatagramPacket udppackage = null;

    /**
     * Volatile so a clear from another thread is seen, but it is only checked between receives, so
     * a stop takes effect once the current receive returns or throws.
     */
    public volatile boolean ReceiveUdpThreadrunflag = true;
    /**
     * Holds the command and sub-command constants that header and sub-message codes are compared
     * against.
     */
    EnumCMD msdCMD = new EnumCMD();
    CmdSender msgsender = null;

    /**
     * Backs udppackage, so every receive writes into this array, and datagrams longer than 1024
     * bytes are truncated.
     */
    private byte[] recvbyte = new byte[1024];

    /**
     * The packet used for receiving is built in run over recvbyte.
     */
    public ReceiveUdpThread(CmdSender tmpsender, DatagramSocket s, DatagramPacket spackage, DataInflater dataInflater) {
        msgsender = tmpsender;
        udpsocket = s;
        this.dataInflater = dataInflater;
    }

    @Override
    public void run() {

        int resentcnt = 0;

        // Created once and refilled by each datagram's parse rather than recreated.
        Head_S recvheadmsg = new Head_S();
        ClientToDevice_S recvsubmsg = new ClientToDevice_S();

        msgsender.StartHeart();


        // Set true again at start, so a clear made before run reaches this line is overwritten.
        ReceiveUdpThreadrunflag = true;
        udppackage = new DatagramPacket(recvbyte, recvbyte.length);
        udppackage.setData(recvbyte);
        udppackage.setLength(1024);

        while (ReceiveUdpThreadrunflag) {
            resentcnt++;

            // restart the heartbeat after too many rounds without a valid reply
            if (resentcnt > 167) {
                // The counter is zeroed on every reply whose header code is 0. Error replies,
                // IOExceptions and other passes all count, so the 168th such pass in a row
                // restarts the heartbeat and counting begins again from 0.
                resentcnt = 0;
                msgsender.StartHeart();
            }

            try {
                // Zeroing removes bytes left by a longer earlier datagram; parsers are still
                // bounded by the received length dd.
                Arrays.fill(recvbyte, (byte) 0);
                udpsocket.receive(udppackage);

                int dd = udppackage.getLength();

                LogOut.out("CmdSender", "recvip= " + udppackage.getSocketAddress().toString() + " port=" + udppackage.getPort() + " recv len = " + dd);

                recvheadmsg.getheader(recvbyte, dd);
                if (recvheadmsg.code != 0) {
                    LogOut.out("CmdSender", "login recvdata error code = " + recvheadmsg.code);

                    // -100: error reply from the device
                    dataInflater.inflateGetErrorDataCallback(msdCMD.DEV_ERROR, 0, recvheadmsg.code);
                    continue;
                }
                resentcnt = 0;

                LogOut.out("CmdSender", "recvheadmsg.cmd = " + recvheadmsg.cmd);

                if (recvheadmsg.cmd == msdCMD.CLIENT_HEART_RESP) {
                    LogOut.out("CmdSender", "CLIENT_HEART_RESP:" + dd);

                    dataInflater.inflateHeartCallback(msdCMD.CLIENT_HEART_RESP);

                } else if (recvheadmsg.cmd == msdCMD.DEVICE_TO_CLIENT) {
                    LogOut.out("CmdSender", "DEVICE_TO_CLIENT:");

                    // Datagrams shorter than 40 bytes are logged and dropped before the
                    // sub-message is parsed.
                    if (dd >= 40) {
                        recvsubmsg.getsubmsg(recvbyte, dd);
                    } else {
                        LogOut.out("CmdSender", "DEVICE_TO_CLIENT data err: len=" + dd);
                        continue;
                    }


                    // Only this pushed sub-command is forwarded, through the same on/off callback
                    // as on/off replies, with subcmd telling them apart; any other pushed
                    // sub-command is ignored.
                    if (recvsubmsg.subcmd == msdCMD.DEVICE_STATE_SYNC) {
                        LogOut.out("CmdSender", "DEVICE_STATE_SYNC LEDSTATE:" + recvsubmsg.bytedata[0]);

                        dataInflater.inflateGetOnoffStateCallback(recvsubmsg.subcmd, recvsubmsg.uuid, recvsubmsg.bytedata[0]);
                    }

                } else if (recvheadmsg.cmd == msdCMD.CLIENT_TO_DEVICE_RESP) {
                    LogOut.out("CmdSender", "CLIENT_TO_DEVICE_RESP:" + dd);

                    if (dd >= 40) {
                        recvsubmsg.getsubmsg(recvbyte, dd);
                        LogOut.out("CmdSender", "subcmd:" + recvsubmsg.subcmd);
                    } else {
                        LogOut.out("CmdSender", "data err: len=" + dd);
                        continue;
                    }


                    // lock state replies
                    if ((recvsubmsg.subcmd == msdCMD.SET_DEVILOCK_RESP) || (recvsubmsg.subcmd == msdCMD.GET_DEVILOCK_RESP)) {

                        LogOut.out("CmdSender", " SET_DEVILOCK_RESP " + recvsubmsg.bytedata[0]);

                        dataInflater.inflateGetlockCallback(recvsubmsg.subcmd, recvsubmsg.uuid, recvsubmsg.bytedata[0]);

                    // on/off state replies
                    } else if ((recvsubmsg.subcmd == msdCMD.SET_DEVIONOFF_RESP) || (recvsubmsg.subcmd == msdCMD.GET_DEVIONOFF_RESP)) {

                        dataInflater.inflateGetOnoffStateCallback(recvsubmsg.subcmd, recvsubmsg.uuid, recvsubmsg.bytedata[0]);

                        LogOut.out("CmdSender", "SET_DEVIONOFF_RESP " + recvsubmsg.bytedata[0]);

                    } else if ((recvsubmsg.subcmd == msdCMD.SET_DEVTIMER_RESP)) {

                        // The timer is parsed from this offset, so it must lie within the received
                        // length; for example offset 48 with dd 44 is dropped, while offset equal
                        // to dd passes.
                        int offset = recvsubmsg.dataoffset;
                        if (offset < 0 || offset > dd) {
                            LogOut.out("CmdSender", "SET_DEVTIMER_RESP data err: offset=" + offset + " len=" + dd);
                            continue;
                        }
                        // A fresh timer per reply, so the object given to the callback is not
                        // overwritten by later datagrams.
                        ConfigTimer stimer = new ConfigTimer();
                        stimer.gettimermsg(recvbyte, offset, dd);

                        dataInflater.inflateSetTimerCallback(recvsubmsg.subcmd, recvsubmsg.uuid, stimer);


                        // The logged code is always 0 here because nonzero codes were handled
                        // earlier.
                        LogOut.out("CmdSender", "SET_DEVTIMER_RESP " + recvheadmsg.code);

                    } else if (recvsubmsg.subcmd == msdCMD.GET_DEVTIMER_RESP) {

                        DevTimerResp_S TimerResp = new DevTimerResp_S();

                        TimerResp.gettimerlistmsg(recvbyte, dd);

                        LogOut.out("CmdSender", "GET_DEVTIMER_RESP timernum= " + TimerResp.timervalidnum + " " + dd);

                        // Clamps the count to the list bounds. For example, timervalidnum 10 with
                        // 8 entries gives 8, a negative count gives 0, and a null list gives 0.
                        long timernum = 0;
                        if (TimerResp.timerlist != null) {
                            timernum = Math.max(0, Math.min(TimerResp.timervalidnum, TimerResp.timerlist.length));
                        }

                        for (int i = 0; i < timernum; i++) {
                            LogOut.out("CmdSender", "T" + i + ":" + TimerResp.timerlist[i].itimerMode + " " + TimerResp.timerlist[i].opmode
                                    + " " + TimerResp.timerlist[i].istatus + " "
                                    + TimerResp.timerlist[i].tm_year + " " + TimerResp.timerlist[i].tm_mon
                                    + " " + TimerResp.timerlist[i].tm_mweek);
                        }

                        // The callback gets the clamped count but the raw list, which may be null
                        // when the count is 0.
                        dataInflater.inflateGetTimerCallback(recvsubmsg.subcmd, recvsubmsg.uuid, timernum, TimerResp.timerlist);

                    } else if (recvsubmsg.subcmd == msdCMD.SET_DEVCLOCK_RESP) {

                        // The set-clock reply is only logged; no callback is made.
                        LogOut.out("CmdSender", "SET_DEVCLOCK_RESP " + recvheadmsg.code);

                    } else if (recvsubmsg.subcmd == msdCMD.GET_DEVCLOCK_RESP) {

                        DevClockResp_S myclockResp = new DevClockResp_S();

                        // Only the sub-message length check above bounds this parse.
                        myclockResp.getclockmsg(recvbyte, dd);


                        LogOut.out("CmdSender", "CLOCK_RESP:" + recvsubmsg.uuid + " " + myclockResp.myclock.tm_year
                                + ":" + myclockResp.myclock.tm_mon + ":" + myclockResp.myclock.tm_mday
                                + ":" + myclockResp.myclock.tm_hour + ":" + myclockResp.myclock.tm_min + ":" + myclockResp.myclock.tm_sec);

                        dataInflater.inflateGetClockCallback(recvsubmsg.subcmd, recvsubmsg.uuid, myclockResp.myclock);

                    // device name replies
                    } else if ((recvsubmsg.subcmd == msdCMD.SET_DEVNAME_RESP) || (recvsubmsg.subcmd == msdCMD.GET_DEVNAME_RESP)) {

                        LogOut.out("CmdSender", "SET_DEVNAME_RESP ");

                        DevNameResp_S mydevname = new DevNameResp_S();

                        mydevname.getnamemsg(recvbyte, dd);

                        dataInflater.inflateGetDevnameCallback(recvsubmsg.subcmd, recvsubmsg.uuid, mydevname.devname);

                    } else if (recvsubmsg.subcmd == msdCMD.DEV_UPGRADE_RESP) {

                        // The upgrade reply is only logged.
                        LogOut.out("CmdSender", "DEV_UPGRADE_RESP: ");
                    } else if (recvsubmsg.subcmd == msdCMD.GET_DEV_VERSION_RESP) {
                        LogOut.out("CmdSender", "GET_DEV_VERSION_RESP: ");

                        DeVersionResp_S deversion = new DeVersionResp_S();

                        deversion.getsubmsg(recvbyte, dd);

                        dataInflater.inflateGetDevVersionCallback(recvsubmsg.subcmd, recvsubmsg.uuid, deversion.version);
                    }
                } else {
                    // The counter was already reset for this datagram because its header code was
                    // 0.
                    LogOut.out("CmdSender", "exit recv err date :" + dd);
                }
            } catch (IOException e) {
                // The loop continues after the error, and the pass still counts toward the
                // heartbeat restart.
                e.printStackTrace();
            }
        }

        LogOut.out("CmdSender", "Udprecvthread  exit  !!!!!!!!!!!!!!!!");

        // The socket passed in is closed when the loop ends, so it cannot be used after the thread
        // stops.
        udpsocket.close();


    }
}
