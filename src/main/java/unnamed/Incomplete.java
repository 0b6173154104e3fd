/*
 * The state of a job that has not ended.
 */
package unnamed;

public class Incomplete {
}
