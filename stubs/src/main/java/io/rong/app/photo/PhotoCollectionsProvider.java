package io.rong.app.photo;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/** Stand-in for the RongCloud demo's photo-album plug-in of the chat input bar. */
public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {

	public PhotoCollectionsProvider(RongContext context) {
		super(context);
	}
}
