package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** Stand-in for RongCloud IMKit's camera plug-in of the chat input bar. */
public class CameraInputProvider extends InputProvider.ExtendProvider {

	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
