/*
 * Stand-in for the OpenUDID library's service, which no package registry serves. The id lives in
 * SharedPreferences (see OpenUDID_manager), so the service has nothing to share and binds to nothing.
 */
package org.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so nothing can bind. OpenUDID's real service hands its stored id to other
		// apps that bind to it.
		return null;
	}
}
