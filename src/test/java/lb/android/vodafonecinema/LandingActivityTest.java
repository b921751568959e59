/*
 * Tests the landing screen. Its "Your codes" count reflects the local database and is re-read when
 * the screen comes back to the front. Its buttons open Generate, the codes list and an offers
 * link. Its artwork, text placement and link follow the stored group and the default locale. The
 * base class puts the locale back after each test.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

import lb.android.vodafonecinema.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest extends CinemaTestBase {

	private static void comeBack(ActivityController<LandingActivity> landing) {
		// The full pause-to-resume cycle makes the landing screen re-read the database, as when
		// the user returns from another screen.
		landing.pause().stop().restart().start().resume();
	}

	@Test
	public void landingCountsCodesAndOpensEachScreen() throws Exception {
		// A code that exists only on the server does not count, so the button still shows 0.
		post("/getmevoucher", "event_id=3&msisdn="); // a code the subscriber got on another phone
		ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
		LandingActivity a = landing.get();
		assertEquals("v1.0", text(a, R.id.appVersion));
		assertEquals("Your codes (0)", text(a, R.id.btnYourCodes));

		a.findViewById(R.id.btnGenerate).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GenerateActivity.class.getName(), next.getComponent().getClassName());
		// Generating stores one code locally, so the count is 1 on return.
		generate(openGenerate(next), CodeDetailFragment.class);
		comeBack(landing);
		assertEquals("Your codes (1)", text(a, R.id.btnYourCodes));

		a.findViewById(R.id.btnYourCodes).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(YourCodesActivity.class.getName(), next.getComponent().getClassName());
		YourCodesActivity codes = Robolectric.buildActivity(YourCodesActivity.class, next).setup().get();
		// The codes screen takes the server's list, with both codes, and stores it. The landing
		// count then becomes 2.
		await(() -> codes.<android.widget.ListView>findViewById(R.id.listView1).getCount() == 2);
		comeBack(landing);
		assertEquals("Your codes (2)", text(a, R.id.btnYourCodes));

		a.findViewById(R.id.lBTextView5).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://www.operator.example/offers", next.getDataString());
		assertEquals(R.drawable.arrow_right_u_9p, shadowOf(a.findViewById(R.id.lBTextView5).getBackground()).getCreatedFromResId());
	}

	@Test
	public void layoutAndArtFollowGroupAndLanguage() {
		// For group 2 the logo is falla_logo. The drawable is checked by the resource it was
		// created from.
		Prefs.saveGroupId(2, app);
		LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
		ImageView logo = a.findViewById(R.id.falla_logo);
		assertEquals(R.drawable.falla_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// With an Arabic locale the _ar drawables are used, and the terms text is placed to the
		// right.
		Locale.setDefault(new Locale("ar"));
		a = Robolectric.buildActivity(LandingActivity.class).setup().get();
		logo = a.findViewById(R.id.falla_logo);
		assertEquals(R.drawable.falla_logo_ar, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) a.findViewById(R.id.fallaTC).getLayoutParams()).gravity);
		assertEquals(R.drawable.falla_splash_grey_top_ar,
				shadowOf(a.findViewById(R.id.welcomeTo).getBackground()).getCreatedFromResId());

		Prefs.saveGroupId(1, app);
		a = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// Group 1 under the same Arabic locale gets the Arabic arrow and the AR offers link.
		assertEquals(R.drawable.arrow_right_u_ar_9p, shadowOf(a.findViewById(R.id.lBTextView5).getBackground()).getCreatedFromResId());
		a.findViewById(R.id.lBTextView5).performClick();
		assertEquals("http://www.operator.example/offersAR", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
