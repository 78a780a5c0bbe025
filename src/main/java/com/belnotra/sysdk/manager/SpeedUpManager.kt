package com.belnotra.sysdk.manager

import java.net.DatagramSocket

/**
 * Game accelerator: SpeedUpWorker sends the speed factor to the local speed_up service through this socket.
 */
object SpeedUpManager {

    /**
     * Created on first access, then shared by every later caller.
     */
    val mSocket: DatagramSocket by lazy(SpeedUpManagerMSocket)
}
