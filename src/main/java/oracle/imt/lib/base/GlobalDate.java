package oracle.imt.lib.base;

/**
 * A time in the global format that log records carry.
 */
public class GlobalDate {
}
