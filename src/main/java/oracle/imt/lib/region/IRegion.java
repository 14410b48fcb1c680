package oracle.imt.lib.region;

/**
 * A region: a set of pixels given as horizontal scan lines.
 */
public interface IRegion {
}
