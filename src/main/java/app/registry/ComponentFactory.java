package app.registry;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Creates components that contribute a {@link ComponentId}.
 */
public abstract class ComponentFactory {

    /**
     * Contributes a fixed id into the ComponentId set that ComponentSummary collects.
     */
    public static Component ofComponent(final String packageName, final String componentName) {
        return Component.intoSet(ComponentId.create(packageName, componentName), ComponentId.class);
    }

    /** Creates a component whose name is resolved from the {@link Context}. */
    public static Component provider(
            final String packageName, final NameResolver resolver) {
        // The name is computed lazily once a Context is available, since the container must supply
        // it as a required dependency.
        return Component.intoSetBuilder(ComponentId.class)
                .add(Dependency.required(Context.class))
                .factory(c -> resolve(packageName, resolver, c))
                .build();
    }

    private static ComponentId resolve(
            String packageName, NameResolver nameResolver, ComponentContainer c) {
        // Whatever the resolver returns is used as the component name unchanged, including null.
        return ComponentId.create(packageName, nameResolver.resolveName(c.get(Context.class)));
    }

    /** Resolves a given name from a given context. */
    public interface NameResolver {
        String resolveName(Object context);
    }
}
