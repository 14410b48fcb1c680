package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

import oracle.imt.imtclient.client.PlaybackApplet;

/**
 * Stands in for the browser and the playback console page. It shows the applet in a 1024x768
 * Frame, runs its init, start and, when the page is left, stop and destroy on one thread named
 * "PlaybackApplet" as the browser's plug-in does, and is the applet's window: it prints every
 * call and eval it gets and answers the console functions the applet calls. Console commands,
 * one a line, are mapped onto the applet's own methods.
 */
public class Page extends JSObject
    implements AppletStub, Runnable
{
    private URL m_codeBase;
    private String m_mid;
    private String m_token;
    private String m_userID;
    private String m_siteID;
    private PlaybackApplet m_applet = new PlaybackApplet();
    private Frame m_frame;
    private Thread m_thread;
    private String m_ended = "exit";  // answer to alertPlaybackEnded
    private boolean m_started = false;  // true once the applet's start returned
    private boolean m_leaving = false;
    private boolean m_closed = false;

    public Page(URL codeBase, String mid, String token, String userID, String siteID)
    {
        m_codeBase = codeBase;
        m_mid = mid;
        m_token = token;
        m_userID = userID;
        m_siteID = siteID;
    }

    public void open()
    {
        JSObject.setWindow(m_applet, this);
        m_applet.setStub(this);
        m_frame = new Frame("Meeting playback");
        m_frame.setSize(1024, 768);
        m_frame.add(m_applet);
        m_frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                command("quit");
            }
        });
        m_frame.setVisible(true);
        m_thread = new Thread(this, "PlaybackApplet");
        m_thread.start();
    }

    /**
     * The plug-in's applet thread: init and start, then stop and destroy once the page is left.
     */
    public void run()
    {
        m_applet.init();
        m_applet.start();
        synchronized (this)
        {
            m_started = true;
            notifyAll();
            while (! m_leaving)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
        m_applet.stop();
        m_applet.destroy();
    }

    /**
     * Runs one console command. As in the browser, a call into the applet waits until the
     * applet has started.
     */
    public void command(String line)
    {
        StringTokenizer st = new StringTokenizer(line);
        if (! st.hasMoreTokens())
        {
            return;
        }
        String cmd = st.nextToken();
        String arg = st.hasMoreTokens() ? st.nextToken() : null;
        if (cmd.equals("quit"))
        {
            leave();
            return;
        }
        if (cmd.equals("ended") && arg != null)
        {
            m_ended = arg;
            return;
        }
        synchronized (this)
        {
            while (! m_started && ! m_leaving)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
            if (! m_started)
            {
                return;
            }
        }
        if (cmd.equals("pause"))
        {
            m_applet.onPause(true);
        }
        else if (cmd.equals("play"))
        {
            m_applet.onPause(false);
        }
        else if (cmd.equals("rewind"))
        {
            m_applet.onRewind();
        }
        else if (cmd.equals("forward"))
        {
            m_applet.onFastForward();
        }
        else if (cmd.equals("jump") && arg != null)
        {
            try
            {
                m_applet.onJumpTo(Integer.parseInt(arg));
            }
            catch (NumberFormatException e)
            {
                System.out.println("page: jump needs seconds: " + arg);
            }
        }
        else if (cmd.equals("stop"))
        {
            m_applet.onStop();
        }
        else if (cmd.equals("volume") && arg != null)
        {
            m_applet.execCmd(34, arg);
        }
        else if (cmd.equals("mute") && arg != null)
        {
            m_applet.execCmd(28, arg.equals("on") ? "true" : "false");
        }
        else if (cmd.equals("minimize"))
        {
            m_applet.execCmd(26, null);
        }
        else if (cmd.equals("restore"))
        {
            m_applet.execCmd(27, null);
        }
        else
        {
            System.out.println("page: commands are pause, play, rewind, forward, jump <seconds>, stop, "
                + "volume <v>, mute on|off, minimize, restore, ended exit|replay|ok, quit");
        }
    }

    /**
     * True once the applet closed the console, waiting at most ms for it.
     */
    public synchronized boolean waitClosed(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        while (! m_closed && left > 0)
        {
            try
            {
                wait(left);
                left = end - System.currentTimeMillis();
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        return m_closed;
    }

    public Object call(String name, Object[] args)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; args != null && i < args.length; i++)
        {
            text.append(i > 0 ? ", " : "").append(args[i]);
        }
        System.out.println("page: " + name + "(" + text + ")");
        if (name.equals("getPageLoaded"))
        {
            return "t";
        }
        if (name.equals("getConsoleHeight"))
        {
            return new Integer(90);
        }
        if (name.equals("alertPlaybackEnded"))
        {
            return m_ended;
        }
        if (name.equals("closeConsole"))
        {
            m_frame.dispose();
            synchronized (this)
            {
                m_closed = true;
                notifyAll();
            }
            leave();
        }
        return null;
    }

    public Object eval(String script)
    {
        System.out.println("page: eval(" + script + ")");
        return null;
    }

    /**
     * The browser leaves the page: the applet thread stops and destroys the applet, once.
     */
    private synchronized void leave()
    {
        m_leaving = true;
        notifyAll();
    }

    // AppletStub methods
    public boolean isActive()
    {
        return ! m_leaving;
    }

    public URL getDocumentBase()
    {
        return m_codeBase;
    }

    public URL getCodeBase()
    {
        return m_codeBase;
    }

    public String getParameter(String name)
    {
        if (name.equals("mid")) return m_mid;
        if (name.equals("token")) return m_token;
        if (name.equals("userID")) return m_userID;
        if (name.equals("siteID")) return m_siteID;
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }

    /**
     * Arguments: codeBase mid token userID siteID. Reads console commands from the standard input
     * and ends the program once the console is closed.
     */
    public static void main(String[] args) throws Exception
    {
        final Page page = new Page(new URL(args[0]), args[1], args[2], args[3], args[4]);
        page.open();
        Thread console = new Thread("console") {
            public void run()
            {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while ((line = in.readLine()) != null)
                    {
                        page.command(line);
                    }
                }
                catch (IOException e)
                {
                    System.out.println("page: console input ended: " + e);
                }
            }
        };
        console.setDaemon(true);
        console.start();
        while (! page.waitClosed(60000))
        {
        }
        page.m_thread.join(5000);
        System.exit(0);
    }
}
