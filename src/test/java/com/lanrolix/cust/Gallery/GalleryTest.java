/*
 * Runs GalleryActivity under Robolectric against a test media provider registered under the
 * MediaStore authority, so the images the tests insert through photo are the ones the gallery
 * lists. Each test fills the table, opens the gallery through gallery with an Action and MaxCnt,
 * taps rows with tap, and then reads the result code and extras the activity set. Rows are
 * expected newest first by date taken. Multi-pick results keep the order of the taps.
 */
package com.lanrolix.cust.Gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lanrolix.AppHost;
import com.lanrolix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The gallery picker (GalleryActivity), started for a result by the board's screens with Action and MaxCnt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GalleryTest {

	/** The device's media store: the images table that the camera and downloads fill. */
	public static class Media extends ContentProvider {
		/**
		 * Opened in onCreate; SQLiteDatabase.create(null) makes an in-memory database, so the rows
		 * live only as long as this provider instance.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The column names are the values of the MediaStore.Images.Media constants that photo
			// writes with, so the gallery's own projection and sort order resolve against this
			// table.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, datetaken INTEGER, _size INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The uri is ignored: every query reads the images table, with the caller's selection,
			// arguments and sort order passed straight through.
			return db.query("images", columns, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert returns the new row id, and it is appended to the uri to form the item's
			// content uri.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "vnd.android.cursor.dir/image";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Runs before every test, so each test gets a new provider and an empty table;
		// anEmptyDeviceShowsTheEmptyNotice depends on that.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/**
	 * Inserts one image row; the path is the name under /sdcard/DCIM/ and every row gets the same
	 * size, so rows differ only in name, type and date taken.
	 */
	static void photo(String name, String mime, long taken) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + name);
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, mime);
		v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		v.put(MediaStore.Images.Media.SIZE, 2500000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The gallery as a board screen starts it. */
	static GalleryActivity gallery(String action, int maxCnt) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
		// A null action leaves the extra out altogether, which is the case
		// withoutAnActionTheGalleryJustCloses checks.
		if (action != null) i.putExtra("Action", action);
		i.putExtra("MaxCnt", maxCnt);
		GalleryActivity g = (GalleryActivity) AppHost.open(i);
		// Runs the host through AppHost.run before returning, so the rows exist when the test
		// counts or taps them.
		AppHost.run(500);
		return g;
	}

	static void tap(GalleryActivity g, int position) {
		// The row must already be laid out, since findViewHolderForAdapterPosition has no holder
		// for a position that is not bound.
		g.galleryView.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	@Test
	public void picksUpToMaxCntImagesNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		photo("a.jpg", "image/jpeg", now - 3000000);
		photo("b.png", "image/png", now - 2000000);
		photo("c.jpg", "image/jpeg", now - 1000000);
		// The dates taken put c newest and a oldest, so the positions are 0 c.jpg, 1 b.png, 2
		// a.jpg.
		GalleryActivity g = gallery("MULTI", 2);
		assertEquals(3, g.galleryView.getAdapter().getItemCount());
		tap(g, 0);
		tap(g, 2);
		// With MaxCnt 2 the picks c and a already fill the limit, so this tap on b is not added:
		// the button reads 2/2 and b is missing from the result.
		tap(g, 1);
		assertEquals("2/2", g.okButton.getText().toString());
		g.okButton.performClick();
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		Intent result = shadowOf(g).getResultIntent();
		// Results come back as parallel string arrays in tap order, c before a, not in list order.
		assertArrayEquals(new String[] {"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"}, result.getStringArrayExtra("filePath"));
		assertArrayEquals(new String[] {"c.jpg", "a.jpg"}, result.getStringArrayExtra("fileName"));
		assertArrayEquals(new String[] {"image/jpeg", "image/jpeg"}, result.getStringArrayExtra("fileMime"));
	}

	@Test
	public void aSinglePickReturnsAtOnce() throws Exception {
		long now = System.currentTimeMillis();
		photo("a.jpg", "image/jpeg", now - 3000000);
		photo("b.png", "image/png", now - 2000000);
		GalleryActivity g = gallery("SINGLE", 1);
		// In SINGLE mode the bottom bar with the OK button is hidden, and the first tap ends the
		// pick.
		assertEquals(View.GONE, g.findViewById(R.id.llBottomContainer).getVisibility());
		tap(g, 0);
		assertTrue(g.isFinishing());
		Intent result = shadowOf(g).getResultIntent();
		// b.png is the newer image, so it sits at position 0; a single pick returns plain string
		// extras rather than arrays.
		assertEquals("/sdcard/DCIM/b.png", result.getStringExtra("filePath"));
		assertEquals("b.png", result.getStringExtra("fileName"));
		assertEquals("image/png", result.getStringExtra("fileMime"));
	}

	@Test
	public void aDeselectedImageIsLeftOutAndNoneSelectedReturnsNothing() throws Exception {
		photo("a.jpg", "image/jpeg", System.currentTimeMillis());
		GalleryActivity g = gallery("MULTI", 10);
		tap(g, 0);
		// A second tap on the same row deselects it, which brings the button back to its label
		// without a count.
		tap(g, 0);
		assertEquals("사진 선택", g.okButton.getText().toString());
		g.okButton.performClick();
		assertEquals("선택한 사진이 없습니다.", ShadowToast.getTextOfLatestToast());
		// With nothing selected, OK only shows the toast and the gallery stays open.
		assertTrue(!g.isFinishing());
	}

	@Test
	public void anEmptyDeviceShowsTheEmptyNotice() throws Exception {
		GalleryActivity g = gallery("SINGLE", 1);
		assertEquals(View.VISIBLE, g.emptyLayout.getVisibility());
		assertEquals(0, g.galleryView.getAdapter().getItemCount());
	}

	@Test
	public void withoutAnActionTheGalleryJustCloses() throws Exception {
		GalleryActivity g = gallery(null, 1);
		assertTrue(g.isFinishing());
		// Without an Action the gallery finishes at once with RESULT_CANCELED, before any tap.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
	}
}
