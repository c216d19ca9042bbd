/*
 * Subclass of LegacyBase whose constructor always throws and ignores its argument.
 */
package legacy;

@Deprecated
public class LegacyWrapper extends LegacyBase {

    public LegacyWrapper(LegacyContract legacyContract) {
        throw new RuntimeException("Stub!");
    }

}
