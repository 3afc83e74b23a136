/*
 * Stand-in for the cocos2d-x engine's GL view. The native renderer is not part of this repository,
 * so no GL thread runs: queued events are carried on the main looper, in order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler mEventHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable runnable) {
		mEventHandler.post(runnable);
	}
}
