/*
 * Creates its MutableLiveData on the first getLiveData call and returns that same instance on
 * every later call.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StatusViewModel extends ViewModel {

    public MutableLiveData liveData;

    public MutableLiveData getLiveData() {
        if(liveData == null) {
            liveData = new MutableLiveData();
        }
        return liveData;
    }

}
