/*
 * Toolbar-based screen that runs BaseActivity's setup and then the toolbar interface's setup,
 * storing the toolbar it is handed and using the support action bar and content view.
 */
package com.pelvalin.core.Activities;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvalin.core.Activities.Interfaces.ToolbarInterface;

import ph.raltafen.raltaFen.R;

public abstract class BasePageActivity
		extends BaseActivity
		implements ToolbarInterface
{

    protected Toolbar toolbar = null;

	@Override
	public void initialize() {
		// Toolbar setup runs after all of BaseActivity's initialization.
		super.initialize();
		ToolbarInterface.super.initialize();
	}

	@Override
	public ActionBar getToolActionBar() {
		return getSupportActionBar();
	}

	@Override
	public Toolbar getToolbar() {
		return this.toolbar;
	}

	@Override
	public Toolbar setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
		return toolbar;
	}

	@Override
	public View getSnackBarView() {
		return findViewById(R.id.content);
	}

	@Override
	public BaseActivity getMainActivity() {
		return this;
	}
}
