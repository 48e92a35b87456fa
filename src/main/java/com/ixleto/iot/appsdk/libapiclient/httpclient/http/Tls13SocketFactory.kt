/*
 * Wraps another SSLSocketFactory so that each socket it creates, when it is an SSLSocket, is
 * limited to TLSv1.3 and TLSv1.2. Every createSocket overload passes its arguments to the delegate
 * unchanged and then narrows the enabled protocols. Cipher-suite queries go straight to the
 * delegate.
 */
package com.ixleto.iot.appsdk.libapiclient.httpclient.http

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls13SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
  /**
   * Setting enabledProtocols to a name that the delegate's provider does not support makes the
   * platform throw IllegalArgumentException at socket creation.
   */
  private val protocols = arrayOf("TLSv1.3", "TLSv1.2")

  override fun createSocket(host: String, port: Int): Socket {
    val socket = delegate.createSocket(host, port)
    // A socket that is not an SSLSocket is returned untouched.
    if (socket is SSLSocket) socket.enabledProtocols = protocols
    return socket
  }

  override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

  override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

  override fun createSocket(
    host: String,
    port: Int,
    localHost: InetAddress,
    localPort: Int,
  ): Socket {
    val socket = delegate.createSocket(host, port, localHost, localPort)
    if (socket is SSLSocket) {
      socket.enabledProtocols = protocols
    }
    return socket
  }

  override fun createSocket(host: InetAddress, port: Int): Socket {
    val socket = delegate.createSocket(host, port)
    if (socket is SSLSocket) {
      socket.enabledProtocols = protocols
    }
    return socket
  }

  override fun createSocket(
    address: InetAddress,
    port: Int,
    localAddress: InetAddress,
    localPort: Int,
  ): Socket {
    val socket = delegate.createSocket(address, port, localAddress, localPort)
    if (socket is SSLSocket) {
      socket.enabledProtocols = protocols
    }
    return socket
  }

  /**
   * Layers TLS over the already connected socket s; autoClose decides whether closing the returned
   * socket also closes s.
   */
  override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
    val socket = delegate.createSocket(s, host, port, autoClose)
    if (socket is SSLSocket) {
      socket.enabledProtocols = protocols
    }
    return socket
  }

}
