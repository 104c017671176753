package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Field descriptor of a specific field of an object that is being encoded. */
public final class FieldDescriptor {

  private final String name;
  /**
   * Maps each annotation type to its annotation; always an unmodifiable or empty map, and equality
   * compares its contents.
   */
  private final Map properties;

  public static FieldDescriptorBuilder builder(String name) {
    return new FieldDescriptorBuilder(name);
  }

  public String getName() {
    return name;
  }

  /**
   * Returns null when no annotation of that type was added.
   */
  public Annotation getProperty(Class annotationType) {
    return (Annotation) properties.get(annotationType);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor other = (FieldDescriptor) obj;
    return name.equals(other.name) && properties.equals(other.properties);
  }

  @Override
  public int hashCode() {
    // Combines name and properties, the same fields equals compares, so equal descriptors hash
    // alike.
    return 31 * name.hashCode() + properties.hashCode();
  }

  @Override
  public String toString() {
    return "FieldDescriptor{"
        + "name="
        + name
        + ", properties="
        + properties.values()
        + "}";
  }

  private FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  /** FieldDescriptorBuilder is used to construct a {@link FieldDescriptor}. */
  public static final class FieldDescriptorBuilder {

    private final String name;
    private Map properties = null;

    FieldDescriptorBuilder(String name) {
      this.name = name;
    }

    /** Creates a {@link FieldDescriptor} with provided fields. */
    public FieldDescriptor build() {
      // Copies properties, so later addProperty calls on this builder do not change descriptors
      // already built.
      return new FieldDescriptor(
          name,
          properties == null
              ? Collections.emptyMap()
              : Collections.unmodifiableMap(new HashMap(properties)));
    }

    /** Adds an {@link Annotation}. Only one Annotation of a type is stored. */
    public FieldDescriptorBuilder addProperty(Annotation annotation) {
      if (properties == null) {
        properties = new HashMap();
      }
      // Keyed by annotation type, so a second annotation of the same type replaces the first.
      properties.put(annotation.annotationType(), annotation);
      return this;
    }
  }

  /** Creates a {@link FieldDescriptor} with a specific name. */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }
}
