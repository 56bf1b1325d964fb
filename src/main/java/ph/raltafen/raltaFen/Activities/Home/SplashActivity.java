/*
 * Launch screen that opens HomeActivity at once and calls finish(), so it does not stay on the
 * back stack beneath the home screen.
 */
package ph.raltafen.raltaFen.Activities.Home;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
