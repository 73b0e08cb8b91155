/*
 * Offers a static attachView hook whose body does nothing with the view.
 */
package workout2;

public final class WorkoutViewAttacher {
    public static void attachView(WorkoutView view) {
    }
}
