package tasks;

/**
 * Stand-in for a Play-services library's internal task target (no public counterpart), under the
 * name the code uses; the code only checks that it is there.
 */
public interface TaskTarget {
}
