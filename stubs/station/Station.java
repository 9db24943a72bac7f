/*
 * Stand-in for an internet radio station: on 127.0.0.1 it streams silent MP3 frames over HTTP
 * until the client closes, with ICY metadata when the request has "Icy-MetaData: 1".
 */
package station;

import java.io.*;
import java.net.*;
import java.util.*;

public class Station extends Thread {

    private final ServerSocket server;
    private final String title;

    public Station(String title) throws IOException {
        this.title = title;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/stream";
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> stream(socket)).start();
            }
        } catch (IOException closed) {
        }
    }

    private void stream(Socket socket) {
        try (socket) {
            // Only the headers are read and the request line is ignored, so any path or method on
            // this port gets the same endless stream.
            String request = new Scanner(socket.getInputStream()).useDelimiter("\r\n\r\n").next();
            boolean icy = request.toLowerCase().contains("icy-metadata: 1");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                    + (icy ? "icy-metaint: 4096\r\n" : "") + "\r\n").getBytes());
            // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: a 4-byte header, then zeros (silence)
            byte[] frame = Arrays.copyOf(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 417);
            byte[] text = ("StreamTitle='" + title + "';").getBytes();
            byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
            meta[0] = (byte) (meta.length / 16);
            System.arraycopy(text, 0, meta, 1, text.length);
            for (long sent = 0; ; sent++) {
                if (icy && sent > 0 && sent % 4096 == 0) {
                    out.write(meta);
                }
                out.write(frame[(int) (sent % frame.length)]);
            }
        } catch (IOException closedByClient) {
        }
    }
}
