/*
 * Base for screens that show one model. loadData optionally shows progress and calls the
 * subclass's fetchData. A non-null result is turned into model by getModelFromJson and then drawn
 * by render, which hides the progress. Errors are shown, and the caller's callback always gets the
 * raw result and exception.
 */
package ph.raltafen.raltaFen.Activities.Base;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;

public abstract class BaseDetailActivity<T extends Model, F extends Fragment> extends BaseActivity {

    protected T model;
    protected F displayFragment;
    protected Map<String, Object> params = new HashMap<>();


    @Override
    protected void initializeUI() {
        super.initializeUI();


    }

    @Override
    protected void loadData(final boolean showProgress, final ResultInterface resultInterface) {

        if(showProgress) UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        fetchData(new ResultInterface() {
            @Override public void onComplete(Object result, Exception exception) {

                if(exception != null) UIManager.showError(exception);
                if(result != null){
                    model = getModelFromJson(result);
                    render(showProgress);
                } else if(showProgress) UIManager.hideProgress();

                if(resultInterface != null){
                    resultInterface.onComplete(result, exception);
                }
            }
        });

    }

    protected abstract T getModelFromJson(Object result);
    protected abstract void fetchData(final ResultInterface resultInterface);


    /**
     * Overrides should call super, or a progress indicator shown by loadData is never hidden.
     */
    protected void render(final boolean showProgress) {

        if (showProgress) UIManager.hideProgress();

    }
}
