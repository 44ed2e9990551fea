package de.synetra.justmoreparts.share.client;

import de.synetra.justmoreparts.JustMoreParts;
import de.synetra.propwash.api.client.PropwashClientApi;

/** Client-side wiring of the share module. */
public final class ShareClient {

	private static boolean initialized;

	private ShareClient() {
	}

	public static synchronized void init() {
		// Repeated calls register nothing twice. The flag is set before registering, so an
		// exception during registration is not retried.
		if (initialized) {
			return;
		}
		initialized = true;
		PropwashClientApi.registerWorkbenchExtension(new ShareWorkbenchExtension());
		PropwashClientApi.registerConfigTab(ShareConfigTab::new);
		// Only the scene registration is guarded; its failure must not undo the two registrations
		// above.
		try {
			PropwashClientApi.registerFlightSchoolScene(ShareScene::create);
		} catch (IllegalArgumentException e) {
			// Scene stays missing; workbench extension and config tab keep working.
			JustMoreParts.LOG.error("Flugschul-Szene „Builds teilen“ nicht angemeldet", e);
		}
	}
}
