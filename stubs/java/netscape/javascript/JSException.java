package netscape.javascript;

/**
 * Stands in for the browser's LiveConnect exception: thrown when a call into the page fails.
 */
public class JSException extends RuntimeException
{
    public JSException(String message)
    {
        super(message);
    }
}
