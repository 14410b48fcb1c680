package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the playback server: answers the applet's time info and stream requests from a
 * recording folder (<folder>/<mid>/packets, screens, screen-<id>) on 127.0.0.1, and serves the
 * two images the applet loads as blank GIFs. The applet's code base is
 * http://127.0.0.1:<port>/imt/applet/.
 */
public class PlaybackServer
    implements HttpHandler, Executor
{
    private int m_port;
    private File m_folder;
    private HttpServer m_server;
    private byte[] m_blankGif;

    public PlaybackServer(int port, File folder)
    {
        m_port = port;
        m_folder = folder;
    }

    public void start() throws IOException
    {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 16, 16);
        ImageIO.write(image, "gif", gif);
        m_blankGif = gif.toByteArray();

        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", m_port), 0);
        m_server.createContext("/imt/", this);
        m_server.setExecutor(this);
        m_server.start();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        PlaybackServer server = new PlaybackServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Playback server on http://127.0.0.1:" + args[0] + "/imt/applet/");
    }

    /**
     * Each request gets its own thread, so a stream still being read holds up no other request.
     */
    public void execute(Runnable request)
    {
        new Thread(request, "PlaybackServer request").start();
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        System.out.println("server: " + exchange.getRequestURI());
        try
        {
            if (path.equals("/imt/res/media/imtstamp.gif")
                || path.equals("/imt/res/media/iMeetingSplScreen_mod.gif"))
            {
                answer(exchange, 200, "image/gif", m_blankGif);
                return;
            }
            Hashtable query = parseQuery(exchange.getRequestURI().getRawQuery());
            String token = (String)query.get("token");
            File dir = meetingFolder((String)query.get("mid"));
            if (path.equals("/imt/applet/timeinfo") || path.equals("/imt/applet/stream"))
            {
                if (token == null || token.length() == 0)
                {
                    answer(exchange, 403, "text/plain", "missing token\n".getBytes());
                }
                else if (dir == null)
                {
                    answer(exchange, 404, "text/plain", "unknown meeting\n".getBytes());
                }
                else if (path.endsWith("timeinfo"))
                {
                    answer(exchange, 200, "text/plain", timeInfo(dir));
                }
                else
                {
                    byte[] body = stream(dir, (String)query.get("screen"), (String)query.get("packet"));
                    if (body == null)
                    {
                        answer(exchange, 404, "text/plain", "unknown screen\n".getBytes());
                    }
                    else
                    {
                        answer(exchange, 200, "application/octet-stream", body);
                    }
                }
                return;
            }
            answer(exchange, 404, "text/plain", "not found\n".getBytes());
        }
        catch (IOException e)
        {
            // Mostly the applet closing a stream before it was all sent.
            System.out.println("server: " + e);
        }
        finally
        {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body)
        throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Hashtable parseQuery(String query)
    {
        Hashtable result = new Hashtable();
        if (query != null)
        {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens())
            {
                String pair = st.nextToken();
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    /**
     * The folder of a meeting id that is a number and has been recorded, else null.
     */
    private File meetingFolder(String mid)
    {
        try
        {
            File dir = new File(m_folder, String.valueOf(Integer.parseInt(mid)));
            return new File(dir, "packets").isFile() ? dir : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static byte[] timeInfo(File dir) throws IOException
    {
        byte[] packets = readFile(new File(dir, "packets"));
        long start = 0;
        long end = 0;
        for (int offset = 0; offset < packets.length; offset += readInt(packets, offset))
        {
            long time = ((long)readInt(packets, offset + 12) << 32) | (readInt(packets, offset + 16) & 0xffffffffL);
            if (offset == 0)
            {
                start = time;
            }
            end = time;
        }
        StringBuffer text = new StringBuffer();
        text.append("start " + start + "\nend " + end + "\n");
        StringTokenizer lines = new StringTokenizer(new String(readFile(new File(dir, "screens"))), "\n");
        while (lines.hasMoreTokens())
        {
            text.append("screen " + lines.nextToken().trim() + "\n");
        }
        return text.toString().getBytes();
    }

    /**
     * Screen record S (when S > 0) and the timed packets from packet P; null for an unknown screen.
     */
    private static byte[] stream(File dir, String screenArg, String packetArg) throws IOException
    {
        int screen = (screenArg == null) ? 0 : Integer.parseInt(screenArg);
        int packet = (packetArg == null) ? 1 : Integer.parseInt(packetArg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (screen > 0)
        {
            File file = new File(dir, "screen-" + screen);
            if (! file.isFile())
            {
                return null;
            }
            out.write(readFile(file));
        }
        byte[] packets = readFile(new File(dir, "packets"));
        int offset = 0;
        for (int id = 1; id < packet && offset < packets.length; id++)
        {
            offset += readInt(packets, offset);
        }
        if (offset < packets.length)
        {
            out.write(packets, offset, packets.length - offset);
        }
        return out.toByteArray();
    }

    private static int readInt(byte[] b, int offset)
    {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
            | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    private static byte[] readFile(File file) throws IOException
    {
        byte[] data = new byte[(int)file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(data);
        in.close();
        return data;
    }
}
