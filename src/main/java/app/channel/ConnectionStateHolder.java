/*
 * Holds the app-wide helmet connection flag as LiveData, starting at false. The first getInstance
 * call and every setState call must run on the main thread, because LiveData.setValue requires it.
 */
package app.channel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ConnectionStateHolder {

  private final MutableLiveData<Boolean> state = new MutableLiveData<>();

  private static final class InstanceHolder {
    static final ConnectionStateHolder INSTANCE = new ConnectionStateHolder();
  }

  public static ConnectionStateHolder getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public LiveData<Boolean> getState() {
    return state;
  }

  public void setState(boolean connected) {
    state.setValue(connected);
  }

  private ConnectionStateHolder() {
    state.setValue(false);
  }
}
