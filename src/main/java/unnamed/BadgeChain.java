/*
 * Ordered list of badge mechanisms. find returns the first whose supports() is true, or null when
 * none is, which BadgeTask reports as unsupported.
 */
package unnamed;

import java.util.List;

/** The badgers in order of preference; the first that supports this device and launcher is used. */
public final class BadgeChain {
    private final List<Badger> badgers;

    public BadgeChain(List<Badger> badgers) {
        this.badgers = badgers;
    }

    public Badger find() {
        for (Badger badger : badgers) {
            if (badger.supports()) {
                return badger;
            }
        }
        return null;
    }
}
