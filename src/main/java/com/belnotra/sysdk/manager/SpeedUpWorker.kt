/*
 * Runnable that sends one UDP datagram to a local port through SpeedUpManager.mSocket. The
 * datagram carries a speed value and the configured fast-forward type as comma-separated text.
 */
package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config

import java.net.DatagramPacket
import java.net.InetAddress

class SpeedUpWorker(private val progress: Float) : Runnable {

    override fun run() {
        val IP = "127.0.0.1"
        val PORT = 3178
        val address = InetAddress.getByName(IP)
        val message = StringBuilder().apply {
            // Zero or negative progress is sent as 0.5, so progress 0 gives 0.5,<type>.
            if (progress <= 0) {
                append("0.5,")
            } else {
                append("$progress,")
            }
            append("${Config.initEntity?.fast_forward_type}")
        }.toString()
        val bytes = message.toByteArray()
        val length = message.length

        val packet = DatagramPacket(bytes, length, address, PORT)
        SpeedUpManager.mSocket.send(packet)
    }
}
