/*
 * Interface adding nothing to Screen; BaseWidget implements it.
 */
package unnamed;

public interface Widget extends Screen {
}
