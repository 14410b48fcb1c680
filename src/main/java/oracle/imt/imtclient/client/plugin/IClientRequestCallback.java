package oracle.imt.imtclient.client.plugin;

/**
 * Answers a request that the host sent.
 */
public interface IClientRequestCallback {
}
