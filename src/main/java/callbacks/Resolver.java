/*
 * Single-method callback that maps a Target to a Resolution.
 */
package callbacks;

import model.Target;

public interface Resolver {
    Resolution resolve(Target uri);
}
