package app.core2;

/**
 * Marker for the ids that settings rows carry and that row callbacks hand back.
 */
public interface Identifier {
}
