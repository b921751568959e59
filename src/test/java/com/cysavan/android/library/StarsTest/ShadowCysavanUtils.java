package com.cysavan.android.library.StarsTest;

import com.cysavan.android.helpers.CysavanUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's own address on its data network. The tests run where only loopback may exist, and
 * the tests refuse to run without a local address (AbstractTest.isTestPossible).
 */
@Implements(CysavanUtils.class)
public class ShadowCysavanUtils {

	@Implementation
	protected static String getLocalIpAddress() {
		return "127.0.0.1";
	}
}
