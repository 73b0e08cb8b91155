package bluetooth;

/**
 * Told once the helmet has been asked to restart in DFU mode.
 */
public interface DfuModeListener {
    void onStartDfuMode();
}
