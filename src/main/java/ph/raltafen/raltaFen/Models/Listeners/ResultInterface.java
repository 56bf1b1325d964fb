/*
 * Completion callback receiving result data and a Volley error.
 */
package ph.raltafen.raltaFen.Models.Listeners;

import com.android.volley.error.VolleyError;

public interface ResultInterface { void onComplete(Object data, VolleyError error); }
