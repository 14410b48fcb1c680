package oracle.imt.imtprotocol;

/**
 * Marks a class that speaks the roster protocol.
 */
public interface IMTRosterProto {
}
