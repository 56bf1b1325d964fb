/*
 * An activity that shows the custom_camera_controller layout and leaves all setup to the base
 * activity's initialize.
 */
package ph.raltafen.raltaFen.Controllers.Camera;

import com.pelvalin.core.Activities.BaseActivity;

import java.util.concurrent.ExecutorService;

import ph.raltafen.raltaFen.R;

public class CustomCameraController extends BaseActivity {

    private ExecutorService cameraExecutor;

    @Override
    public void initialize(){
        super.initialize();
    }

    @Override
    public int getLayoutID() {
        return R.layout.custom_camera_controller;
    }
}
