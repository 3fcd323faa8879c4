/*
 * Holds shared image id constants: a platform-supplied base id, two id lists and three id pairs.
 */
package unnamed;

public interface ImageIds {
    short baseId = (short) Platform.features.getBaseId();
    short[] idsA = {2202, 2207, 2210, 2209};
    short[] idsB = {2201, 2202, 2207, 2204, 2208, 2252};
    short[][] pairs = {{2434, 2429}, {2435, 2422}, {2436, 2423}};
}
