package com.brilavik.sdk.thermalprinter.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * One request and answer over TCP with a printer stand-in listening on this machine.
 */
public class TcpManagerTest {

    @Test
    public void writeAndWaitResponseOverTcp() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final byte[] request = new byte[3];
        Thread printer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket client = server.accept()) {
                    InputStream in = client.getInputStream();
                    for (int n = 0; n < request.length; ) {
                        n += in.read(request, n, request.length - n);
                    }
                    client.getOutputStream().write(new byte[]{0x7F, 0x21});
                    while (in.read() >= 0) {
                        // until the manager closes the connection
                    }
                } catch (Exception e) {
                    // the test fails on its own side
                }
            }
        });
        printer.start();

        TcpManager manager = new TcpManager(60000);
        manager.connect("127.0.0.1:" + server.getLocalPort(), 0, true);
        assertEquals(ManagerBase.STATE_CONNECTED, manager.getConnectState());
        byte[] answer = manager.writeAndWaitResponse(1, new byte[]{0x1D, 0x49, 0x01}, (byte) 0x21, (byte) 0x21,
                3000, 3000);
        manager.close(false);
        printer.join(3000);
        server.close();

        assertArrayEquals(new byte[]{0x1D, 0x49, 0x01}, request);
        assertArrayEquals(new byte[]{0x21}, answer);
        assertEquals(ManagerBase.STATE_NONE, manager.getConnectState());
    }
}
