package oracle.imt.imtclient.client.plugin;

/**
 * The program that hosts the client plug-ins.
 */
public interface IClientPluginHost {
   public void sendPacket(int type, int approval, byte[] data);
}
