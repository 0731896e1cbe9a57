/*
 * Creates a new EngineJob on each call, passing every request value straight through, in the same
 * order, without checking or changing it.
 */
package unnamed;

import java.util.Map;

public class EngineFactory {
    public EngineJob create(
            Object model,
            DigestableKey signature,
            int width,
            int height,
            Map transformations,
            Class resourceClass,
            Class transcodeClass,
            LoadOptions loadOptions) {
        return new EngineJob(
                model,
                signature,
                width,
                height,
                transformations,
                resourceClass,
                transcodeClass,
                loadOptions);
    }
}
