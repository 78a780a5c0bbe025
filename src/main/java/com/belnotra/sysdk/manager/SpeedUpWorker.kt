package com.belnotra.sysdk.manager

import com.belnotra.sysdk.common.Config

import java.net.DatagramPacket
import java.net.InetAddress

class SpeedUpWorker(private val progress: Float) : Runnable {

    override fun run() {
        val IP = "127.0.0.1"
        val PORT = 3178
        val ia = InetAddress.getByName(IP)
        val sendmsg = StringBuilder().apply {
            // A non-positive progress is replaced by 0.5, so "2.0" with type 1 gives "2.0,1".
            if (progress <= 0) {
                append("0.5,")
            } else {
                append("$progress,")
            }
            // A null initEntity appends the text "null".
            append("${Config.initEntity?.fast_forward_type}")
        }.toString()
        val sendTCP_1 = sendmsg.toByteArray()
        val sendTCP_2 = sendmsg.length

        val packet = DatagramPacket(sendTCP_1, sendTCP_2, ia, PORT)
        SpeedUpManager.mSocket.send(packet)
    }
}
