package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

/**
 * Stands in for the browser's LiveConnect window object. The page stand-in registers the window
 * of each applet it hosts with setWindow; getWindow hands it out.
 */
public abstract class JSObject
{
    private static Hashtable s_windows = new Hashtable();

    public abstract Object call(String name, Object[] args);

    public abstract Object eval(String script);

    /**
     * Throws a JSException when no page registered a window for this applet.
     */
    public static JSObject getWindow(Applet applet)
    {
        JSObject window = (JSObject)s_windows.get(applet);
        if (window == null)
        {
            throw new JSException("no window for " + applet);
        }
        return window;
    }

    public static void setWindow(Applet applet, JSObject window)
    {
        s_windows.put(applet, window);
    }
}
