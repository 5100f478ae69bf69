package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** Stand-in for RongCloud IMKit's InputProvider: a plug-in of the chat input bar. */
public abstract class InputProvider {

	protected final RongContext context;

	public InputProvider(RongContext context) {
		this.context = context;
	}

	/** A plug-in of the input bar's extension panel (photos, camera, ...). */
	public abstract static class ExtendProvider extends InputProvider {

		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
