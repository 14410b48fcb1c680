package oracle.imt.lib.region;

/**
 * Something that builds a region.
 */
public interface IRegionBuilder {
}
