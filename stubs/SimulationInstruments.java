/*
 * A plain stand-in for Simulation Instruments, the desktop program whose panel the app shows: it
 * asks the tablet to connect and answers the app's hello, and draws no panel. Run it as
 *   java stubs/SimulationInstruments.java NAME ANSWER [TABLET-ADDRESS]
 * ANSWER is OK, DENY:reason or BUSY; the tablet's address defaults to 127.0.0.1 (this machine).
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class SimulationInstruments {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: java stubs/SimulationInstruments.java NAME OK|DENY:reason|BUSY [TABLET-ADDRESS]");
            System.exit(2);
        }
        String name = args[0];
        String answer = args[1].startsWith("DENY:")
            ? "DENY reason=" + args[1].substring("DENY:".length()) : args[1];
        InetAddress tablet = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
        try (ServerSocket server = new ServerSocket(0); DatagramSocket wake = new DatagramSocket()) {
            byte[] request = ("SIS-WAKE/1 name=" + name + " port=" + server.getLocalPort())
                .getBytes(StandardCharsets.US_ASCII);
            wake.send(new DatagramPacket(request, request.length, tablet, 9743));
            wake.setSoTimeout(5000);
            DatagramPacket reply = new DatagramPacket(new byte[512], 512);
            try {
                wake.receive(reply);
                System.out.println("wake answer: "
                    + new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII));
            } catch (SocketTimeoutException none) {
                System.out.println("no wake answer");
            }
            server.setSoTimeout(60000);
            try (Socket viewer = server.accept()) {
                BufferedReader in = new BufferedReader(
                    new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
                System.out.println("hello: " + in.readLine());
                viewer.getOutputStream().write(("SIS-STREAM/1 " + answer + "\n").getBytes(StandardCharsets.UTF_8));
                System.out.println("answered: SIS-STREAM/1 " + answer);
                if ("OK".equals(answer)) {
                    Thread.sleep(5000);
                    System.out.println("closing the panel display");
                }
            }
        }
    }
}
