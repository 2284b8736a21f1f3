// Stand-in for the app's backend server (no such server can be had here): command-line start.
package com.valletec.stub.backend

import java.util.concurrent.CountDownLatch

/** Runs the stub on the port given as the first argument (default 0 = any free port) until killed. */
fun main(args: Array<String>) {
    val stub = StubBackend.start(args.firstOrNull()?.toIntOrNull() ?: 0)
    stub.verbose = true
    val stopped = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop(); stopped.countDown() })
    println(stub.baseUrl)
    System.out.flush()
    stopped.await()
}
