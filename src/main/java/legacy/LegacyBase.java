/*
 * Implementation of LegacyContract whose constructor always throws, so no instance can be created.
 */
package legacy;

@Deprecated
public class LegacyBase implements LegacyContract {

    public LegacyBase() {
        throw new RuntimeException("Stub!");
    }

}
