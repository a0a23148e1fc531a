/*
 * Runs the share flows end to end in Robolectric. The activity under test is HomeActivity, or the
 * sharekit's ShareIntentActivity started with credential extras. It runs against ApiStubServer for
 * the app's data, TwitterStubServer for sign-in and tweets, and the stubbed AsyncFacebookRunner,
 * whose static POSTS list records each feed post. setUp registers a "Notas" activity for
 * text/plain ACTION_SEND before any activity starts, and tearDown drains AsyncTask's serial
 * executor, destroys the home activity and only then stops the servers. Each test clicks a share
 * dialog row by its label, then polls with idleUntil until TWEETS, POSTS or the latest toast show
 * the outcome, and Twitter sign-in is finished by approve.
 */
package com.alteria.eliminatorias;

import static com.alteria.eliminatorias.AppTestSupport.idleUntil;
import static com.alteria.eliminatorias.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.eliminatorias.config.ShareKitConfig;
import com.alteria.eliminatorias.fragments.EliminatoriasFragment;
import com.alteria.eliminatorias.fragments.NewsFragment;
import com.alteria.sharekit.ShareIntentActivity;
import com.alteria.sharekit.TwitterOAuthActivity;
import com.alteria.sharekit.twitter.TwitterSessionStore;
import com.alteria.stubs.ApiStubServer;
import com.alteria.stubs.TwitterStubServer;
import com.facebook.android.AsyncFacebookRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing: from the share item and the news' share image through the share dialog to another app,
 * the Facebook stand-in and the Twitter stand-in (sign-in once, then no more), and the library's
 * ShareIntentActivity with its credential extras, whose sign-in can come back by intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final List<String> TWEETS = TwitterStubServer.TWEETS;
	private static final List<Bundle> POSTS = AsyncFacebookRunner.POSTS;

	/**
	 * Another app that takes shared text; the dialog lists no rows at all on a device without one.
	 */
	private static final ComponentName NOTES = new ComponentName("com.example.notas", "com.example.notas.NuevaNota");

	/**
	 * Set only by startHome, so in the ShareIntentActivity tests api and controller stay null and
	 * tearDown skips them.
	 */
	private ApiStubServer api;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// POSTS is static and outlives each test, so it is emptied here; the counts the tests wait
		// for (size() == 1) rely on starting from zero.
		TwitterStubServer.start();
		POSTS.clear();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The label set on the registered activity's application is what its dialog row shows, and
		// what labels and click compare against.
		pm.addActivityIfNotPresent(NOTES).applicationInfo.nonLocalizedLabel = "Notas";
		// The filter must match the share intent (ACTION_SEND, the default category that implicit
		// starts resolve with, text/plain), or the Notas activity would not resolve and its row
		// would be missing.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		pm.addIntentFilterForActivity(NOTES, filter);
	}

	@After
	public void tearDown() throws Exception {
		// Tweets are sent one after another on AsyncTask's serial executor: the last one ends before
		// its server goes, or its answer could be cut off.
		CountDownLatch sent = new CountDownLatch(1);
		// This runnable queues behind any tweet task still pending; a timed-out await returns
		// false, which is ignored, so a stuck task only delays teardown by ten seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		sent.await(10, TimeUnit.SECONDS);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (api != null) {
			api.stop();
		}
		TwitterStubServer.stop();
	}

	@Test
	public void otherAppGetsTheShownScreensNameAndLink() throws Exception {
		startHome();

		ListView rows = shareFromMenu();
		// labels joins each row's texts, each ending in a newline, in adapter order: Facebook,
		// then the registered app, then Twitter.
		assertEquals("Facebook\nNotas\nTwitter\n", labels(rows));
		click(rows, "Notas");
		// Clicking the app's row starts it directly with the share intent, which the shadow
		// records instead of launching.
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(NOTES, sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		EliminatoriasFragment shown = NewsFragment.getInstance();
		// The shown screen's name goes out as EXTRA_TEXT and its link as EXTRA_SUBJECT.
		assertEquals(shown.getShareName(), sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(shown.getShareLinkUrl(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void newsShareImagePostsTheNewsOnFacebook() throws Exception {
		startHome();
		TextView firstTitle = (TextView) home.findViewById(R.id.home_starred_news_1_footer).findViewById(R.id.home_starred_news_title);
		idleUntil(() -> firstTitle.length() > 0);
		home.findViewById(R.id.home_starred_news_1).performClick();
		home.findViewById(R.id.news_image_share).performClick();

		click(shareDialog(), "Facebook");
		idleUntil(() -> POSTS.size() == 1);
		// The news detail now sits in home_container, and its share link and image URL are the
		// expected values.
		EliminatoriasFragment detail = (EliminatoriasFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
		// Title is the post's name and description its message, matching assertPost's argument
		// order (name, link, msg, picture).
		assertPost(POSTS.get(0), text(R.id.news_title), detail.getShareLinkUrl(), text(R.id.news_desc), detail.getShareImageUrl());
		// The toast comes after the post is recorded, so it is polled for separately.
		idleUntil(() -> "Publicado en Facebook".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void twitterTweetsAfterOneSignInAndThenWithoutAnother() throws Exception {
		startHome();
		String msg = NewsFragment.getInstance().getShareMsg();
		click(shareFromMenu(), "Twitter");
		WebView page = signInPage();
		// The callback URL from approve is handed to the page's WebViewClient, as the WebView
		// would on that redirect.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, approve(shadowOf(page).getLastLoadedUrl()));
		idleUntil(() -> TWEETS.size() == 1);
		assertEquals(msg, TWEETS.get(0));
		idleUntil(() -> "Publicado en Twitter".equals(ShadowToast.getTextOfLatestToast()));

		click(shareFromMenu(), "Twitter");
		idleUntil(() -> TWEETS.size() == 2);
		assertEquals(msg, TWEETS.get(1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, TwitterStubServer.ACCESS_TOKENS.size());
	}

	@Test
	public void shareIntentActivityPostsThroughItsShareDialog() {
		ShareIntentActivity library = startLibrary().get();
		// Arguments are name, link, message and picture, as assertPost checks them against the
		// recorded post.
		library.shareUsingChooser("Uruguay golea y lidera", "http://test.example/noticias/3", "La Celeste venció 4 a 0.",
				"http://test.example:8080/eliminatorias/images/news_3.png");
		// Lets the dialog fragment's commit run before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		// The library shows its dialog on the platform FragmentManager under the tag "dialog",
		// unlike HomeActivity's support manager and "share".
		click(rows(library.getFragmentManager().findFragmentByTag("dialog").getView()), "Facebook");
		idleUntil(() -> POSTS.size() == 1);
		assertPost(POSTS.get(0), "Uruguay golea y lidera", "http://test.example/noticias/3", "La Celeste venció 4 a 0.",
				"http://test.example:8080/eliminatorias/images/news_3.png");
	}

	@Test
	public void shareIntentActivityFinishesSignInThatComesBackByIntent() throws Exception {
		ActivityController<ShareIntentActivity> library = startLibrary();
		String msg = "Uruguay golea y lidera: la Celeste venció 4 a 0 a Chile en el Centenario y quedó sola en la punta"
				+ " de la tabla tras la tercera fecha. http://test.example/noticias/3";
		library.get().shareOnTwitter("http://test.example/noticias/3", msg, null);
		((TwitterOAuthActivity) signInPage().getContext()).onBackPressed();
		// The sign-in task is over when its progress dialog goes; the kit keeps its request token.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		String callback = approve("http://test.example:8091/oauth/authorize?oauth_token=" + TwitterStubServer.REQUEST_TOKENS.get(0));
		library.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		idleUntil(() -> TWEETS.size() == 1);
		// msg is longer than 140 characters, and the tweet holds only its first 140.
		assertEquals(msg.substring(0, 140), TWEETS.get(0));
		assertEquals(TwitterStubServer.ACCESS_TOKENS.get(0), TwitterSessionStore.read(library.get())[0]);
	}

	private void startHome() throws Exception {
		api = ApiStubServer.start();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	private ActivityController<ShareIntentActivity> startLibrary() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareIntentActivity.class);
		intent.putExtra(ShareIntentActivity.fbAppId, ShareKitConfig.FACEBOOK_APP_ID);
		intent.putExtra(ShareIntentActivity.fbAppSecret, ShareKitConfig.FACEBOOK_APP_SECRET);
		// The caller's own Twitter app keys, not the placeholders the kit starts with.
		intent.putExtra(ShareIntentActivity.twAppKey, "tw-key");
		intent.putExtra(ShareIntentActivity.twAppSec, "tw-secret");
		intent.putExtra(ShareIntentActivity.twAppCallbackUrl, ShareKitConfig.CALLBACK_URL);
		return Robolectric.buildActivity(ShareIntentActivity.class, intent).setup();
	}

	private ListView shareFromMenu() {
		shadowOf(home).clickMenuItem(R.id.action_share);
		return shareDialog();
	}

	/**
	 * Runs the dialog fragment's pending commit, then finds it under the tag "share" and reads its
	 * list.
	 */
	private ListView shareDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return rows(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("share")).getView());
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static ListView rows(View dialog) {
		return (ListView) dialog.findViewById(com.alteria.android.sharekit.R.id.shareDialogListView);
	}

	private static String labels(ListView rows) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			// getView(i, null, rows) builds a fresh row for each position, so rows are read even
			// when the list was never laid out.
			out.append(texts(rows.getAdapter().getView(i, null, rows)));
		}
		return out.toString();
	}

	/**
	 * Clicks the dialog's row that shows label.
	 */
	private static void click(ListView rows, String label) {
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// A row matches only when its whole text is label followed by one newline, so a row
			// with extra text never matches.
			if (texts(row).equals(label + "\n")) {
				// Position and id are both i; idling afterwards runs whatever the click posted to
				// the main looper.
				rows.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + label + " in " + labels(rows));
	}

	/**
	 * The Twitter sign-in page the share opened, once it shows the stand-in's authorize page.
	 */
	private static WebView signInPage() {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] started = new Intent[1];
		// The sign-in activity is started from the application context, and Robolectric only
		// records it, so it is taken from the application's shadow.
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(TwitterOAuthActivity.class.getName(), started[0].getComponent().getClassName());
		// The recorded intent is launched by hand; the sign-in page is the first child of the
		// activity's content view.
		TwitterOAuthActivity activity = Robolectric.buildActivity(TwitterOAuthActivity.class, started[0]).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Waits until the page has begun loading the authorize URL, which signInPage's callers
		// read through getLastLoadedUrl.
		idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		return page;
	}

	/**
	 * Plays the browser on Twitter's authorize page: the user allows the app, and the answer sends
	 * the browser on to the callback URL, which is returned.
	 */
	private static String approve(String authorizeUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
		// The 302 must not be followed, so that its Location header, the callback URL, can be read
		// and returned.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static void assertPost(Bundle post, String name, String link, String msg, String picture) {
		assertEquals(msg, post.getString("message"));
		assertEquals(link, post.getString("link"));
		assertEquals(name, post.getString("name"));
		assertEquals(picture, post.getString("picture"));
	}

}
