/*
 * Builds a space-separated summary of package/component pairs within the Firebase component
 * system. Its component depends on the set of every ComponentId contributed to the container, and
 * the factory joins that set once into a fixed string. Entries held by ComponentStore are read
 * again on each getSummary call and appended after it.
 */
package app.registry;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class ComponentSummary implements SummaryProvider{

    /**
     * Joined form of the container's ids, fixed at construction.
     */
    private final String items;
    private final ComponentStore store;

    ComponentSummary(final Set<ComponentId> ids, final ComponentStore store) {
        this.items = joinComponents(ids);
        this.store = store;
    }

    /**
     * Creates the {@link Component} instance for this class.
     */
    public static Component create() {
        // Dependency.setOf collects every ComponentId contributed into the set, such as those
        // registered with Component.intoSet.
        return Component.builder(SummaryProvider.class)
                .add(Dependency.setOf(ComponentId.class))
                .factory(ComponentSummary::createInstance)
                .build();
    }

    private static SummaryProvider createInstance(final ComponentContainer c) {
        final Set<ComponentId> ids = c.setOf(ComponentId.class);
        // The set comes from the container, while the store is the shared ComponentStore instance.
        return new ComponentSummary(ids, ComponentStore.getInstance());
    }

    /**
     * Writes each id as package/name, with one space between entries and none at the end: ids a/x
     * and b/y give "a/x b/y", and an empty set gives an empty string; the order follows the set's
     * iteration.
     */
    private static String joinComponents(final Set<ComponentId> ids) {
        StringBuilder builder = new StringBuilder();
        Iterator<ComponentId> iterator = ids.iterator();
        while (iterator.hasNext())  {
            final ComponentId id = iterator.next();
            builder.append(id.getPackageName()).append('/').append(id.getComponentName());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }
    @Override
    public String getSummary() {
        // The store is queried on every call, so components added after construction still appear;
        // when it is empty, no separating space is added.
        if (store.getComponents().isEmpty()) {
            return items;

        } else {
            return items + " " + joinComponents(store.getComponents());
        }
    }


}
