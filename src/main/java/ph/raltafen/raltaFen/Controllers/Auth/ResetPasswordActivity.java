package ph.raltafen.raltaFen.Controllers.Auth;

/**
 * Reset-password screen opened from SignInActivity. The form, request and messages are those of
 * Activities.Auth.ResetPasswordActivity.
 */
public class ResetPasswordActivity extends ph.raltafen.raltaFen.Activities.Auth.ResetPasswordActivity {
}
