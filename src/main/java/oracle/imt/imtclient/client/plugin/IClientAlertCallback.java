package oracle.imt.imtclient.client.plugin;

/**
 * Answers an alert that the host showed.
 */
public interface IClientAlertCallback {
}
