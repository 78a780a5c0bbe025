package com.belnotra.sysdk.manager

import java.net.DatagramSocket
import java.util.concurrent.Executors

/**
 * Game accelerator: sends the speed factor to the local speed_up service over UDP.
 */
object SpeedUpManager {

    val mSocket: DatagramSocket by lazy(SpeedUpManagerMSocket)

    private val executor = Executors.newSingleThreadExecutor()

    fun speedUp(progress: Float) {
        executor.execute(SpeedUpWorker(progress))
    }
}
