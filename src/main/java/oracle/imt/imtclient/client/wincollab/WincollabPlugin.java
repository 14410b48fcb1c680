package oracle.imt.imtclient.client.wincollab;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.imt.dscodec.cube.CubeParser;
import oracle.imt.dscodec.renderer.screen.WincollabRenderer;
import oracle.imt.imtclient.client.plugin.IClientPlugin;
import oracle.imt.imtclient.client.plugin.IClientPluginHost;
import oracle.imt.imtclient.client.plugin.IRoster;
import oracle.imt.imtclient.client.plugin.IRosterDelta;
import oracle.imt.imtprotocol.IMTRosterProto;
import oracle.imt.lib.stream.DataInStream;
import oracle.imt.lib.vscreen.VScreen;

/**
 * The wincollab plugin instance that forms a part of the whiteboard tool's wincollab mode.
 */
public class WincollabPlugin
    implements  IClientPlugin,
                IMTRosterProto
{
    // margin dimensions for the whiteboard window, between it and the outside window
    private static final int    WIDTH_MARGIN        =   0;
    private static final int    HEIGHT_MARGIN       =   0;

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

    public WincollabPlugin (String name)
    {
        m_name = name;
    }

    public void execCmd (int cmd, Object o)
    {
        System.out.println("=== WincollabPlugin.execCmd(" + cmd + ", " + o + ")");

        switch (cmd)
        {
            case 36:
            {
                startWinCollabMode();

                // Ensure console height is placed at zero
                int zero_offset = 0 + 12;
                // A height of 12 gives a top offset of 12 - 12 = 0. This call also fills
                // m_windowSize, which acceptPacket reads once past the first packet, so this
                // command or a ConsoleHeight entry must come before packets are parsed.
                setConsoleHeight(zero_offset);
                
                break;
            }
            case 37:
            {
                stopWinCollabMode();
                break;
            }
            case 38:
            {
                // Needs a Hashtable with String keys, and a value of the wrong type throws. The
                // order of the two keys is not fixed.
                Hashtable h = (Hashtable)o;
                Enumeration e = h.keys();
                int iConsoleHeight = 0;
                Image imgBkgndImage = null;
                
                while (e.hasMoreElements())
                {
                    String key = (String)e.nextElement();
                    Object obj = h.get(key);
                    
                    if (key.equals("ConsoleHeight"))
                    {
                        iConsoleHeight = ((Integer)obj).intValue();
                        setConsoleHeight(iConsoleHeight);
                    }
                    else if (key.equals("BackgroundImage"))
                    {
                        // Set the current region image in the DScodec module
                        imgBkgndImage = (Image)obj;
                        setBackgroundImage(imgBkgndImage);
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
     * Packets that arrive while the mode is off are queued, and applyCachedPackets later only logs
     * them.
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
            int totalDataLen = data.length;
            ByteArrayInputStream bais = new ByteArrayInputStream (data);
            DataInStream dis = new DataInStream (bais);

            // The parser is called once per packet, and its return value is ignored.
            m_parser.receiveData(totalDataLen, dis);

            // The "is first packet" is used because we don't want the scroll mode check
            // to occur on the first packet.
            int iRenderWidth = m_renderer.getDimensionsWidth();
            int iRenderHeight = m_renderer.getDimensionsHeight();
            // m_viewport is a copy of the first non-null viewport. On that packet the viewport
            // comparison below matches, so only a size change triggers a resize.
            Rectangle sourceRegion = m_renderer.getViewport();

            // Ensure we have a proper viewport
            if ((m_viewport == null) && (sourceRegion != null))
                m_viewport = new Rectangle(sourceRegion);
            
            // While in static scrolling mode, switch to zoom to fit mode
            // once the whiteboard no longer fits the window.
            if  ((m_isFirstPacket == false) && (m_scrollMode == 2))
            {
                // Skipped on the first packet after init, and it uses the board size from before
                // this packet. Example: a 1280x600 window and a 1920x1080 board give offsets -320
                // and -240. Both are negative, so the mode switches to 1 and stays there until
                // init sets 2 again.
                Cursor crsrDefault = Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR);
                int windowWidth = m_windowSize.width;
                int windowHeight = m_windowSize.height;
                int newHOffset = (windowWidth - m_width) / 2;
                int newVOffset = (windowHeight - m_height) / 2;
                
                // A negative offset in only one dimension keeps static scrolling.
                if (newHOffset < 0 && newVOffset < 0)   // Neither dimension can be within bounds
                {
                    // The only time this can be true is if the entire whiteboard cannot be
                    // fit within the viewable window, even with scrolling.

                    m_screen.setCursor(crsrDefault);

                    // Now enable ZoomToFit mode

                    m_scrollMode = 1;

                    m_screen.setScrollMode(m_scrollMode);
                }
                else if (m_screen.getCursor() != crsrDefault)
                {
                    // Change the cursor back to default, so it can be used for scrolling.

                    m_screen.setCursor(crsrDefault);  
                }
            }

            m_isFirstPacket = false;

             if (sourceRegion != null)
             {
                 // Only resize if the new dimensions are different from the old ones.
                 // Display area of shared application must be checked also
                 if  ((iRenderWidth != m_width) ||
                      (iRenderHeight != m_height) ||
                      (sourceRegion.equals(m_viewport) == false))
                 {
                     // Runs when the rendered size or the viewport differs from the stored values.
                     // Those values are updated at the end, so the next identical packet skips
                     // this block.
                     int windowWidth = m_windowSize.width;
                     int windowHeight = m_windowSize.height;
                     
                     m_screen.setSize(windowWidth, windowHeight);
                     // If the viewport's top moved, the console height becomes sourceRegion.y +
                     // 12, which makes the top offset equal to sourceRegion.y. That call resizes
                     // the screen and shrinks m_windowSize again.
                     m_screen.setViewableDimensions(windowWidth, windowHeight);
            
                     // Console height needs to be checked if the viewport (the full window in case of wincollab)
                     // changes since the console height is measured from the sharing area top
                     if (sourceRegion.y != m_viewport.y)
                         setConsoleHeight(sourceRegion.y + 12);
            
                     // The rendered size becomes the stored size that the next packet compares
                     // against and the scroll mode check centres on.
                     m_width = iRenderWidth;
                     m_height = iRenderHeight;
            
                     // Updated last, because the y comparison above needs the previous viewport.
                     // setBounds copies the values, so later changes to the renderer's rectangle
                     // do not reach m_viewport.
                     m_viewport.setBounds(sourceRegion);
                 }
             }
        }
        catch (IOException e)
        {
            System.out.println ("WincollabPlugin: Couldn't accept packet: " + e);

            throw new RuntimeException(e.toString());
        }
    }
    
    /**
     * Resets the per-session state: board at the full screen size, no viewport, first-packet flag
     * set, and static scrolling (mode 2). The host must be a Container with a CardLayout.
     */
    public void init(IClientPluginHost iCph)
    {
        System.out.println("=== WincollabPlugin.init(" + iCph + ")");
        
        m_cph = iCph;
        
        // Create the virtual screen that we'll draw the whiteboard upon
        m_screen = new VScreen();
        
        // Create the whiteboard renderer and parser objects
        m_renderer = new WincollabRenderer(m_screen, m_bgImage);
        m_parser = new CubeParser(m_renderer);
        
        // Get the size of the current window (full screen)
        Rectangle sizeRegion = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        
        m_width = sizeRegion.width;
        m_height = sizeRegion.height;
        
        // Add the virtual screen to the client
        Container cont = (Container)m_cph;
        cont.add(m_screen, m_name);
        
        // Reset the viewport
        m_viewport = null;
        m_isFirstPacket = true;
        
        // Our initial scroll mode is plain scrolling (static view)
        m_scrollMode = 2;
    }
    
    /**
     * Leaves the fields null, so a repeated close skips the screen and renderer.
     */
    public void close()
    {
        m_bgImage = null;
        if (m_screen != null)
        {
            m_screen.close();
            m_screen = null;
        }
        if (m_renderer != null)
        {
            m_renderer.close();
            m_renderer = null;
        }
    }

    public Object getPluginObject()
    {
        return(this);
    }

    public void onRosterUpdate (IRoster iRoster, IRosterDelta iDelta)
    {
    }

    public void setWindow (Object o)
    {
        System.out.println("=== WincollabPlugin.setWindow(" + o + ")");
    }

    public String getName ()
    {
        return ("iMeeting Windows Collaboration Plugin");
    }

    private void startWinCollabMode()
    {
        System.out.println("=== startWinCollabMode: " + m_name);

        Container cont = (Container)m_cph;
        CardLayout cl = (CardLayout)cont.getLayout();

        // Whiteboard mode is requested: swap in the panel that
        // corresponds to the whiteboard.

        cl.show(cont, m_name);

        // Sizes the screen to the current board size, which is the full screen size right after
        // init.
        m_screen.init(m_width, m_height);
        
        m_running = true;

        applyCachedPackets();
    }

    private void stopWinCollabMode ()
    {
        m_running = false;
    }

    /**
     * Builds a fresh renderer and parser with the latest background image. The viewport, board
     * size, scroll mode and first-packet flag are kept.
     */
    private void reset ()
    {
        m_running = false;

        // Close the old renderer, then recreate the renderer and parser.
        m_renderer.close();
        m_renderer = new WincollabRenderer(m_screen, m_bgImage);
        m_parser = new CubeParser(m_renderer);
    }

    /**
     * Only stores the image. It reaches a renderer when init or reset next builds one.
     */
    private void setBackgroundImage (Image imgBkgnd)
    {
        m_bgImage = imgBkgnd;
    }

    /**
     * Example: an 800-row host with a height of 12 leaves 800 - 113 = 687 rows and a top offset of
     * 0. m_windowSize ends up holding this reduced size, not the container's.
     */
    private void setConsoleHeight (int iHeight)
    {
        // Compute the number of vertical pixels available for the whiteboard
        Container cont = (Container)m_cph;

        m_windowSize  = cont.getSize();

        int iWidth = m_windowSize.width;
        int iScrHeight = m_windowSize.height;

        iScrHeight -= (iHeight + 101);

        m_windowSize = new Dimension(iWidth, iScrHeight);
        
        // Resize the virtual screen
        m_screen.setSize(iWidth, iScrHeight);

        m_screen.setViewableDimensions(iWidth, iScrHeight);

        // Position the screen so that the whiteboard is
        // centered both horizontally and vertically.

        int iNewHOffset = (iWidth - m_width) / 2;
        // Centering is skipped when either offset is zero or negative.
        int iNewVOffset = (iScrHeight - m_height) / 2;

        // Only scroll to the center if the image is smaller than the drawing area
        if (iNewHOffset > 0 && iNewVOffset > 0)
        	m_screen.scroll(-iNewHOffset, -iNewVOffset);

        // Set the initial top pixel offset:
        // Positive (+ve) does not go past the top of the virtual screen,
        // and instead leaves white space at the top of the window.
        // To allow the client to view otherwise invisible parts of
        // the screen when the console is opened, just mark the current top
        // of the virtual screen as the preset offset.

        int iTopOffset = iHeight - 12;

        m_screen.setTopOffset(iTopOffset);
        m_screen.scroll(0, iTopOffset);        
        
        // Apply the top offset to the existing scroll offset
        Point scrollPt = m_screen.getScrollOffset();

        m_screen.scroll(-scrollPt.x, iTopOffset - scrollPt.y);
    }

    private void cachePacketData (int packetType, byte [] data)
    {
        m_preModePackets.addElement(new PreModePacket(packetType, data));
    }

    /**
     * Only logs each queued packet as [type, length], then empties the queue. None of them is
     * parsed.
     */
    private void applyCachedPackets()
    {
        PreModePacket pmp;
        int l = m_preModePackets.size();
        System.out.println("Skipping cached packets: " + l);
        int packetType;
        byte [] data;

        // Packets cached before we're in mode are only listed, not applied.

        for (int i = 0; i < l; i++)
        {
            pmp = (PreModePacket)m_preModePackets.elementAt(i);
            packetType = pmp.getPacketType();
            data = pmp.getPacketData();

            System.out.print("[" + packetType + ", " + data.length + "] ");
        }

        System.out.println();
        System.out.println("Processing normal packets");
        m_preModePackets.removeAllElements();
    }

    private int m_width = 0;
    private int m_height = 0;
    private Dimension m_windowSize;
    private Rectangle m_viewport;
    private CubeParser m_parser;
    private WincollabRenderer m_renderer;
    private IClientPluginHost m_cph;
    private String m_name;
    private VScreen m_screen;
    private boolean m_running = false;
    private Vector m_preModePackets = new Vector ();
    private boolean m_isFirstPacket = true;
    private int m_scrollMode = 2;  // static scrolling mode
    private Image m_bgImage;
    private int m_consoleHeight;
}
