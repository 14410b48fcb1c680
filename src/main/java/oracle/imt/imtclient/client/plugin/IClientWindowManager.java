package oracle.imt.imtclient.client.plugin;

/**
 * Manages the host's windows.
 */
public interface IClientWindowManager {
}
