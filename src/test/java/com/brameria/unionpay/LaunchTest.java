/*
 * Drives the app's start-up path. The launcher intent must name the splash screen, which finishes
 * itself and hands over to one of two screens. On a first launch it goes to the four-page guide;
 * once a first launch is recorded in the database, it goes straight to the main screen. Each
 * hand-over is checked by reading the next started intent, and the guide is then launched from
 * that same intent.
 */
package com.brameria.unionpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.brameria.unionpay.framework.db.AppDataBaseHelper;
import com.brameria.unionpay.mian.AnimationActivity;
import com.brameria.unionpay.mian.MainActivity;
import com.brameria.unionpay.welcome.WelcomeActivity;

import org.junit.Test;

/** Job 1: application start, splash, first-launch guide. */
public class LaunchTest extends AppTestCase {

	@Test
	public void firstLaunchShowsGuideThenMain() {
		assertEquals("android", app.getAppInfo().os);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher);
		waitFor("the splash to hand over", welcome::isFinishing);
		Intent guide = nextStarted();
		assertEquals(AnimationActivity.class.getName(), guide.getComponent().getClassName());

		AnimationActivity animation = launch(AnimationActivity.class, guide);
		ViewPager pager = (ViewPager) animation.findViewById(R.id.vp_anim);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps without animation to index 3, the last of the four guide pages, and idles so the
		// button click happens with that page settled.
		pager.setCurrentItem(3, false);
		idle();
		animation.findViewById(R.id.btn_next).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(animation.isFinishing());
	}

	@Test
	public void laterLaunchGoesStraightToMain() {
		AppDataBaseHelper db = AppDataBaseHelper.getInstance(app);
		// Writes the first-launch record before the splash opens, so this start counts as a later
		// one and skips the guide.
		db.recordeFirstLaunch(db.getWritableDatabase());
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor("the splash to hand over", welcome::isFinishing);
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
