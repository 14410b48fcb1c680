package oracle.imt.imtclient.client.plugin;

/**
 * A client plug-in: the host inits it, hands it commands, packets and roster updates, and closes it.
 */
public interface IClientPlugin {
   public void init(IClientPluginHost host);
   public void execCmd(int cmd, Object cmdObj);
   public void acceptPacket(int packetType, byte[] data);
   public void onRosterUpdate(IRoster roster, IRosterDelta delta);
   public void setWindow(Object window);
   public void close();
}
