/*
 * Holds one result code in a ViewModel, so that screens sharing it can observe its latest value
 * through LiveData.
 */
package ph.raltafen.raltaFen.Fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResultViewModel extends ViewModel {

  private final MutableLiveData<Integer> resultCode = new MutableLiveData<>();

  public ResultViewModel() {
    super();
  }

  public void setResultCode(Integer resultCode) {
    // setValue requires the main thread; it notifies any active observers at once.
    this.resultCode.setValue(resultCode);
  }

  /**
   * Returns the value as read-only LiveData, so observers cannot change it themselves.
   */
  public LiveData<Integer> getResultCode() {
    return resultCode;
  }
}
