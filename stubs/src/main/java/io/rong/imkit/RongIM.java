package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.LocationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RongCloud IMKit's RongIM (the IM cloud service can't be had): no server connection. The
 * conversations started on this device are kept in memory by its RongIMClient; starting a private chat opens the
 * app's conversation screen through the IM's intent ({@code rong://<package>/conversation/private?targetId=&title=}),
 * which the manifest's intent filter routes to the app's own activity.
 */
public class RongIM {

	/** Asked for the position when the user sends a location in a chat. */
	public interface LocationProvider {
		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	private static RongIM instance;
	private static LocationProvider locationProvider;
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
			new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
	private final RongIMClient client = new RongIMClient();

	public static void init(Context context) {
		RongContext.init(context);
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
		// Kept but never read: the stub input bar has no plug-in panel, unlike IMKit's.
		extendProviders.put(type, providers);
	}

	public static void setLocationProvider(LocationProvider provider) {
		// Never asked here, unlike IMKit.
		locationProvider = provider;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		client.startConversation(Conversation.ConversationType.PRIVATE, targetId);
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
