/*
 * Screen hosting a NavHostFragment in fragmentContainerView that passes activity events on to the
 * host's first child fragment. Activity results are forwarded only when RESULT_OK, with a
 * FormFragment receiving its own two-argument form. Broadcasts first get the base chat handling,
 * then badge-updated goes to an OnBadgeChangeListener, and every action goes to an
 * OnBroadcastReceivedListener. Back presses go to an OnBackListener fragment and otherwise take
 * the default path.
 */
package com.pelvalin.core.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pelvalin.core.Activities.Interfaces.FragmentInterface;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.OnBadgeChangeListener;
import com.pelvalin.core.Interfaces.OnBroadcastReceivedListener;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public abstract class BaseFragmentActivity
	extends BaseActivity
	implements FragmentInterface
{

	@Override
	public View getSnackBarView() {
		return findViewById(R.id.fragmentContainerView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first child fragment of the nav host receives the result.
		NavHostFragment ns = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
		Fragment fragment = ns.getChildFragmentManager().getFragments().get(0);

		if(fragment == null) return;
		// Cancelled or failed results are dropped.
		if(resultCode != RESULT_OK) return;

		if(fragment instanceof FormFragment) {
			((FormFragment) fragment).onActivityResult(requestCode, data);
		}
		else {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBroadcastReceived(Context context, Intent intent) {
		// Chat handling in BaseActivity runs before any fragment forwarding.
		super.onBroadcastReceived(context, intent);
		Bundle bundle = intent.getExtras();

		if(intent.getAction() == null) {
			return;
		}

		String action = intent.getAction();

		if(action.equals("badge-updated")) {
			NavHostFragment ns = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);

			if(ns != null) {
				// A host with no child fragments is skipped, so no fragment receives the badge
				// change.
				if(ns.getChildFragmentManager().getFragments().size() > 0) {
					Fragment fragment = ns.getChildFragmentManager().getFragments().get(0);

					if(fragment instanceof OnBadgeChangeListener) {
						((OnBadgeChangeListener) fragment).onBadgeChange(
							bundle.getString(getString(R.string.value)),
								bundle.getString(getString(R.string.KEY_BADGE))
						);
					}
				}
			}
		}

		// Every action, badge-updated included, reaches an OnBroadcastReceivedListener fragment
		// along with the extras bundle.
		NavHostFragment ns = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);

		if(ns != null) {
			if(ns.getChildFragmentManager().getFragments().size() > 0) {
				Fragment fragment = ns.getChildFragmentManager().getFragments().get(0);

				if (fragment instanceof OnBroadcastReceivedListener) {
					((OnBroadcastReceivedListener) fragment).onBroadcastReceived(action, bundle);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
		// Stays null when there is no host or no child, so the instanceof check fails and the
		// default back handling runs.
		Fragment fragment = null;

		if(navHostFragment != null) {
			if(navHostFragment.getChildFragmentManager().getFragments().size() > 0) {
				fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
			}
		}

		// A fragment implementing OnBackListener takes over back entirely; the default handling is
		// not called for it.
		if(fragment instanceof OnBackListener) {
			((OnBackListener) fragment).onBackPress();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public int getLayoutID() {
		// Supplies the layout holding fragmentContainerView, which every lookup above depends on.
		return R.layout.base_activity_fragment;
	}
}
