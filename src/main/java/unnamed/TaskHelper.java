package unnamed;

/**
 * The type of MyActivity.helper, which nothing sets.
 */
public class TaskHelper {
}
