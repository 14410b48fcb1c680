package oracle.imt.imtclient.client.plugin;

/**
 * One client in the roster.
 */
public interface IRosterItem {
   public int getApproval(int permission);
}
