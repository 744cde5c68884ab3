package com.tortemex.threecomrades.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host's part: Robolectric refuses every implicit service intent, while a device honours the
 * app's targetSdkVersion (19) and resolves them through the manifest's intent-filters.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PreLollipopContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
