/*
 * Launch activity that opens HomeActivity and finishes at once, so it does not stay on the back
 * stack.
 */
package ph.raltafen.raltaFen.Controllers.Home;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    final Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    finish();
  }
}
