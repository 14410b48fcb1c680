package oracle.imt.imtclient.client.plugin;

/**
 * The changes that the last roster packet made.
 */
public interface IRosterDelta {
}
