/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this repository): only
 * the members that the game's Java side calls. init builds the content view around the engine's
 * view; runOnGLThread hands work to what stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	/**
	 * Unlike cocos2d-x, sets no renderer and adds no edit text.
	 */
	public void init() {
		FrameLayout frameLayout = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		frameLayout.addView(mGLSurfaceView);
		setContentView(frameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
