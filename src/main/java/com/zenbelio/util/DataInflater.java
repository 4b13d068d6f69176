/*
 * Callbacks through which decoded device replies are delivered. ReceiveUdpThread calls the error,
 * heartbeat, on/off, lock, timer, clock, name and version methods on its own thread, so each
 * returns before the next datagram is received.
 */
package com.zenbelio.util;

import com.zenbelio.bean.ClientLoginFirstResp_S;
import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.SearchResp;

public interface DataInflater {
    /**
     * From ReceiveUdpThread, subCmd is DEV_ERROR, uuid is 0 and code is the nonzero header code.
     */
    void inflateGetErrorDataCallback(int subCmd, long uuid, int code);

    void inflateHeartCallback(int cmd);

    /**
     * Receives both on/off replies and pushed state syncs, with cmd telling them apart.
     */
    void inflateGetOnoffStateCallback(int cmd, long uuid, int status);

    void inflateGetlockCallback(int cmd, long uuid, int status);

    void inflateSetTimerCallback(int cmd, long uuid, ConfigTimer timer);

    /**
     * totalTimerNum never exceeds timers.length and is 0 when timers is null.
     */
    void inflateGetTimerCallback(int cmd, long uuid, long totalTimerNum, ConfigTimer[] timers);

    void inflateGetClockCallback(int cmd, long uuid, ConfigClock clock);

    void inflateGetDevnameCallback(int cmd, long uuid, String devname);

    void inflateGetDevVersionCallback(int cmd, long uuid, int version);

    void inflateGetDevidCallback(int cmd, long uuid, int devid);

    void inflateLoginCallback(int cmd, long uuid, ClientLoginFirstResp_S clientLoginFirstRespS);


    void inflateGetDevListCallback(int cmd, int subuid, SearchResp[] devlist);

    void inflateGetOldDevListCallback(int cmd, int subuid, SearchResp[] devlist);

    void inflateRegisterCallback(int cmd, long uuid);
}
