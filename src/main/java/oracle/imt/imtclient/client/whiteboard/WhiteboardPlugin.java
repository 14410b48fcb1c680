package oracle.imt.imtclient.client.whiteboard;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.imt.dscodec.cube.Element;
import oracle.imt.dscodec.cube.WhiteboardParser;
import oracle.imt.dscodec.renderer.screen.WhiteboardRenderer;
import oracle.imt.imtclient.client.plugin.IClientPlugin;
import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IRoster;
import oracle.imt.imtclient.client.plugin.IRosterDelta;
import oracle.imt.imtprotocol.IMTRosterProto;
import oracle.imt.lib.vscreen.VScreen;

/**
 * The whiteboard plugin instance that forms a part of the whiteboard tool.
 */
public class WhiteboardPlugin
    implements  IClientPlugin,
                IMTRosterProto
{
    /**
     * Fixed board size in pixels. m_width and m_height start from these values, and
     * setConsoleHeight centres the screen around them.
     */
    public static final int WHITEBOARD_WIDTH    =   1014;
    public static final int WHITEBOARD_HEIGHT   =   604;

    /**
     * Holds a packet received while the mode is off. It keeps the caller's array itself rather
     * than a copy.
     */
    private class PreModePacket
    {
        public PreModePacket (int packetType, byte [] packetData)
        {
            m_packetType = packetType;
            m_packetData = packetData;
        }

        public int getPacketType()
        {
            return (m_packetType);
        }

        public byte [] getPacketData()
        {
            return (m_packetData);
        }

        int m_packetType;
        byte [] m_packetData;
    }

    public WhiteboardPlugin (String name)
    {
        m_name = name;
    }

    /**
     * Commands 36 to 39 start, stop, configure and reset the mode. Any other value is only logged.
     */
    public void execCmd (int cmd, Object o)
    {
        System.out.println ("=-= WhiteboardPlugin.execCmd(" + cmd + ", " + o + ")");

        switch (cmd)
        {
            case 36:
            {
                startWhiteboardMode();
                break;
            }
            case 37:
            {
                stopWhiteboardMode();
                break;
            }
            case 38:
            {
                // Command 38 needs a Hashtable with String keys, and a null argument or a value of
                // the wrong type throws. Keys other than ConsoleHeight and StampImage are ignored,
                // and the order the two are applied in is not fixed.
                Hashtable h = (Hashtable)o;
                Enumeration e = h.keys();
                int iConsoleHeight = 0;
                Image imgStamp = null;

                while ( e.hasMoreElements() )
                {
                    String key = (String)e.nextElement();
                    Object obj = h.get( key );

                    if ( key.equals("ConsoleHeight") )
                    {
                        iConsoleHeight = ((Integer)obj).intValue();
                        setConsoleHeight(iConsoleHeight);
                    }
                    else if ( key.equals("StampImage") )
                    {
                        // Set the current stamp icon image in the DScodec module
                        imgStamp = (Image)obj;
                        setStampImage(imgStamp);
                    }
                }

                break;
            }

            case 39:
            {
                reset();
                break;
            }


        }
    }

    /**
     * While the mode is off, packets are only queued, and startWhiteboardMode empties that queue,
     * so anything received before the start is not drawn.
     */
    public void acceptPacket (int packetType, byte [] data)
    {
        if (m_running == false)
        {
            // Cache packets that arrive before we're in mode.
            cachePacketData(packetType, data);

            return;
        }

        try
        {
            // A null array throws here, and an empty one skips the loop and parses nothing.
            int totalDataLen = data.length;
            ByteArrayInputStream bais = new ByteArrayInputStream (data);
            DataInputStream dis = new DataInputStream (bais);
            // The loop ends once the byte counts returned by the parser add up to at least
            // data.length.
            int l = 0;

            // Whiteboard protocol is really simple, so keep receiving data until we've got what we
            // think we should have.

            while (l < totalDataLen)
                l += m_parser.receiveData(totalDataLen, dis);
        }
        catch (IOException e)
        {
            System.out.println ("WhiteboardPlugin: Couldn't accept packet");

            // Only the message text is carried over; the caller gets an unchecked exception with
            // no cause attached.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Must run before the other calls, since it creates the screen, renderer and parser the rest
     * of the class uses. The host must be a Container whose layout is a CardLayout.
     */
    public void init (IClientPluginHost iCph)
    {
        System.out.println("=-= WhiteboardPlugin.init(" + iCph + ")");

        m_cph = iCph;

        // Create the virtual screen that we'll draw the whiteboard upon
        m_screen = new VScreen();

        // Create the whiteboard renderer and parser objects
        m_renderer = new WhiteboardRenderer(m_screen);
        m_parser = new WhiteboardParser(m_renderer);

        // Add the virtual screen to the client
        Container cont = (Container)m_cph;
        // The card is registered under m_name, the same key startWhiteboardMode passes to
        // CardLayout.show.
        cont.add(m_screen, m_name);
    }

    public void close ()
    {
    }

    public Object getPluginObject ()
    {
        return ( this );
    }

    public void onRosterUpdate (IRoster iRoster, IRosterDelta iDelta)
    {
    }

    public void setWindow (Object o)
    {
        System.out.println("=-= WhiteboardPlugin.setWindow(" + o + ")");
    }

    public String getName ()
    {
        return ("iMeeting Whiteboard Plugin");
    }

    private void startWhiteboardMode ()
    {
        System.out.println("=== startWhiteboardMode: " + m_name);

        Container cont = (Container)m_cph;
        CardLayout cl = (CardLayout)cont.getLayout();

        // Whiteboard mode is requested: swap in the panel that
        // corresponds to the whiteboard.

        cl.show(cont, m_name);

        // Set the whiteboard dimensions in the renderer
        m_renderer.setDimensions(m_width, m_height);

        m_running = true;

        // If the whiteboard has been reset, clear all of the canvasses
        if (m_scheduleClearAll == true)
        {
            // The clear requested by reset happens here, after the renderer has its dimensions and
            // before the queued packets are dropped.
            m_renderer.clearAll();

            m_scheduleClearAll = false;
        }
        
        applyCachedPackets();
    }

    private void stopWhiteboardMode ()
    {
        m_running = false;
    }

    /**
     * Only flags the clear, so the renderer keeps its content until the mode is next started.
     */
    private void reset ()
    {
        m_running = false;

        // Tear down the whiteboard the next time the mode is started.

        m_scheduleClearAll = true;
    }

    private void setStampImage (Image imgStamp)
    {
        if ( imgStamp != null )
        {
            Element.setStampImage(imgStamp);
        }
        else
        {
            System.out.println("Warning: Invalid whiteboard stamps");
        }
    }

    private void setConsoleHeight (int iHeight)
    {
        // Compute the number of vertical pixels available
        // for the whiteboard
        Container cont = (Container)m_cph;
        Dimension dim = cont.getSize();
        int iWidth = dim.width;
        int iScrHeight = dim.height;

        // Example: a 1024x768 host and a console height of 40 leave 768 - (40 + 101) = 627 rows.
        // Centering the 1014x604 board then gives offsets 5 and 11, and the top offset below is
        // 28.
        iScrHeight -= (iHeight + 101);

        // Resize the virtual screen
        m_screen.setSize(iWidth, iScrHeight);

        // Position the screen so that the whiteboard is
        // centered both horizontally and vertically.

        int iNewHOffset = (iWidth - m_width) / 2;
        // Integer division. The offsets go negative when the host is smaller than the board.
        int iNewVOffset = (iScrHeight - m_height) / 2;

        m_screen.scroll(-iNewHOffset, -iNewVOffset);

        // Set the initial top pixel offset:
        // Positive (+ve) does not go past the top of the virtual screen,
        // and instead leaves white space at the top of the window.
        // To allow the client to view otherwise invisible parts of
        // the screen when the console is opened, just mark the current top
        // of the virtual screen as the preset offset.
        int iTopOffset = iHeight - 12;

        // A console height of 12 gives a top offset of 0.
        m_screen.setTopOffset(iTopOffset);
        m_screen.scroll(0, iTopOffset);
    }

    private void cachePacketData (int packetType, byte [] data)
    {
        m_preModePackets.addElement(new PreModePacket(packetType, data));
    }

    private void applyCachedPackets ()
    {
        // Packets cached before we're in mode are discarded.
        m_preModePackets.removeAllElements();

        System.out.println("Processing normal packets");
    }

    private int m_width = WHITEBOARD_WIDTH;
    private int m_height = WHITEBOARD_HEIGHT;
    private WhiteboardParser m_parser;
    private WhiteboardRenderer m_renderer;
    private IClientPluginHost m_cph;
    private String m_name;
    private VScreen m_screen;
    private boolean m_running = false;
    private boolean m_scheduleClearAll = false;
    private Vector m_preModePackets = new Vector ();
}
