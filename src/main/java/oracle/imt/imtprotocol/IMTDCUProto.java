package oracle.imt.imtprotocol;

/**
 * Marks a class that speaks the data conferencing protocol.
 */
public interface IMTDCUProto {
}
