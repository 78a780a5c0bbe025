/*
 * Factory that creates a new unbound DatagramSocket each time it is invoked.
 */
package com.belnotra.sysdk.manager

import java.net.DatagramSocket

object SpeedUpManagerMSocket : () -> DatagramSocket {

    override fun invoke(): DatagramSocket = DatagramSocket(null)
}
