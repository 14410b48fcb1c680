package oracle.imt.imtclient.client.plugin;

/**
 * The meeting's roster: its global properties.
 */
public interface IRoster {
   public Object getProperty(int property);
}
