package app.listener;

/**
 * Told by a LoopView which item the wheel settled on.
 */
public interface WheelListener {
    void onSelected(int index);
}
