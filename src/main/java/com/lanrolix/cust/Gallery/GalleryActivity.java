/*
 * Shows the device's photos from MediaStore in a two-column grid and returns the user's choice to
 * the calling activity. The "Action" extra picks the mode: "SINGLE" returns one photo as soon as
 * it is tapped, while "MULTI" keeps a running selection, capped at "MaxCnt", that the OK button
 * returns. The adapter reports taps back through a GalleryClicked callback. This activity keeps
 * its own count and list of selected items, and the adapter flips the shared item's isSeleted
 * flag. Every exit path finishes with the same pop slide animation.
 */
package com.lanrolix.cust.Gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.drawable.ThemeDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Gallery.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {

    VerticalRecyclerViewFastScroller fastScroller;
    RecyclerView galleryView;
    ImageButton closeButton;
    GalleryAdapter adapter;
    Handler handler;
    ButtonTheme okButton;
    LinearLayout emptyLayout;

    String action;
    /**
     * Filled by loadImages. The adapter copies the references into its own list, so both lists
     * hold the same GalleryItem objects in the same order.
     */
    ArrayList<GalleryItem> items;
    /**
     * Holds the items in the order they were tapped. The OK handler returns them in that order.
     */
    ArrayList<GalleryItem> selectedItems;
    /**
     * maxCount is read from the intent. selectedCount is kept equal to selectedItems.size() by the
     * multi-select callback.
     */
    int maxCount, selectedCount = 0;

    private void initViews() {
        fastScroller = findViewById(R.id.fast_scroller);
        emptyLayout = findViewById(R.id.ll_empty);
        closeButton = findViewById(R.id.ib_btn_close);
        closeButton.setOnClickListener(this);
        ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 1));

        action = getIntent().getStringExtra("Action");
        // When the caller sends no "MaxCnt", at most 10 photos can be picked.
        maxCount = getIntent().getIntExtra("MaxCnt", 10);
        // With no "Action" there is no mode to build, so the activity closes before any list or
        // adapter is created.
        if (action == null) {
            finish();
            overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
            return;
        }

        setupGallery();
    }

    private void closeGallery() {
        finish();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    private void setupGallery() {
        handler = new Handler();
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();

        galleryView = findViewById(R.id.gridGallery);
        galleryView.setHasFixedSize(true);
        galleryView.setLayoutManager(new GridLayoutManager(this, 2));
        fastScroller.setRecyclerView(galleryView);
        // The grid's scroll events drive the fast scroller so its handle follows the list.
        galleryView.setOnScrollListener(fastScroller.getOnScrollListener());

        // Multi-select mode. The adapter passes each tap to setMultiGallery instead of returning a
        // result.
        if (action.equals("MULTI")) {
            adapter = new GalleryAdapter(this, new GalleryClickedAdapter() {

                @Override
                public void setMultiGallery(View view, int position, boolean isSeleted) {
                    super.setMultiGallery(view, position, isSeleted);
                    // isSeleted is the item's state before this tap. A selected item is always
                    // deselected. An unselected item is only selected while fewer than maxCount
                    // are chosen; at the cap the tap is silently ignored.
                    if (isSeleted) {
                        selectedCount--;
                        // GalleryItem does not override equals, so this removes by identity. That
                        // works because the adapter and this list share the same item objects.
                        selectedItems.remove(items.get(position));
                        adapter.changeSelection(view, position, isSeleted);
                        if (selectedCount == 0) {
                            okButton.setText(getString(R.string.select_img));
                        } else {
                            // The label is the count, then the img_per string, then img_cnt
                            // formatted with the cap. For example, 3 of 10 reads as "3" + img_per
                            // + img_cnt(10).
                            okButton.setText(String.valueOf(selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                        }
                    } else {
                        // 지금까지 선택한 수가 최대개수보다 작으면...
                        if (selectedCount < maxCount) {
                            // 선택한 수 증가 1
                            selectedCount++;
                            selectedItems.add(items.get(position));
                            // 선택 표시
                            adapter.changeSelection(view, position, isSeleted);
                            okButton.setText(String.valueOf(selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                        }
                    }
                }
            });

            // The bottom bar holding the OK button is only shown in multi mode.
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            adapter.setMultiplePick(true);
        } else if (action.equals("SINGLE")) {
            // Single-select mode. The first tap returns that photo and closes the gallery.
            adapter = new GalleryAdapter(this, new GalleryClickedAdapter() {

                @Override
                public void setSingleGallery(String filePath, String fileName, String fileMime) {
                    super.setSingleGallery(filePath, fileName, fileMime);
                    Intent intent = new Intent();

                    // In single mode the extras are plain Strings, not the String[] used by the
                    // multi result, so the caller must read them according to the mode it
                    // requested.
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("fileMime", fileMime);

                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
            });

            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            adapter.setMultiplePick(false);
        }

        galleryView.setAdapter(adapter);
        // okButton is assigned only after the multi callback is created. That is fine because the
        // callback reads it only when a tap happens, which is after setup has finished.
        okButton = findViewById(R.id.btnGalleryOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCount == 0) {
                    Toast.makeText(GalleryActivity.this, getString(R.string.not_select_img), Toast.LENGTH_SHORT).show();
                } else {
                    // Three parallel arrays carry the selection. Index i in each array describes
                    // the same photo.
                    String[] arFilePath = new String[selectedItems.size()];
                    String[] arFileName = new String[selectedItems.size()];
                    String[] arFileMime = new String[selectedItems.size()];

                    for (int i = 0; i < selectedItems.size(); i++) {
                        arFilePath[i] = selectedItems.get(i).filePath;
                        arFileName[i] = selectedItems.get(i).fileName;
                        arFileMime[i] = selectedItems.get(i).fileMime;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("filePath", arFilePath);
                    intent.putExtra("fileName", arFileName);
                    intent.putExtra("fileMime", arFileMime);

                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                }
            }
        });

        // The worker thread only posts to the handler. The handler was created on the UI thread,
        // so loadImages runs there, which it needs because it changes view visibility.
        Thread thread = new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items = loadImages();
                        adapter.addAll(items);
                    }
                });
            }
        };
        thread.start();
    }

    // desc 갤러리의 사진을 가져오는 function
    private ArrayList<GalleryItem> loadImages() {
        // Queries the image columns sorted by DATE_TAKEN ascending, builds one GalleryItem per
        // row, then reverses the list so the newest photo comes first. It also toggles the empty
        // view and the fast scroller to match the result.
        ArrayList<GalleryItem> temp = new ArrayList<>();
        Cursor imageCursor = null;

        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE};
            // 촬영 시간순으로 정렬(이후 역순)
            imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, columns[3]);
            // A null cursor and a cursor with zero rows are treated the same way: the empty layout
            // is shown and the scroller is hidden.
            if (imageCursor != null && imageCursor.getCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                fastScroller.setVisibility(View.VISIBLE);
                while (imageCursor.moveToNext()) {
                    GalleryItem item = new GalleryItem();
                    // This pattern and locale must match the adapter's dateFormat, which parses
                    // fileDate back into milliseconds.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

                    item.filePath = imageCursor.getString(imageCursor.getColumnIndex(columns[0]));
                    item.fileName = imageCursor.getString(imageCursor.getColumnIndex(columns[1]));
                    item.fileMime = imageCursor.getString(imageCursor.getColumnIndex(columns[2]));
                    // DATE_TAKEN is epoch milliseconds. It is stored as a formatted string, e.g.
                    // "2020-01-02 03:04:05".
                    item.fileDate = dateFormat.format(imageCursor.getLong(imageCursor.getColumnIndex(columns[3])));
                    // SIZE is in bytes. The adapter converts it to megabytes for display.
                    item.fileSize = imageCursor.getFloat(imageCursor.getColumnIndex(columns[4]));
                    item.isSeleted = false;
                    temp.add(item);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // If a row fails, the items read so far are still returned (reversed), and the cursor
            // is closed in finally.
            ex.printStackTrace();
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }

        // Reversing the ascending query order puts the newest photos first.
        Collections.reverse(temp);
        return temp;
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity; the transition is overridden afterwards so back
        // uses the same pop animation as the other exits.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_btn_close:
                closeGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_gallery);
        ViewUtil.setBackground(findViewById(R.id.root), new ThemeDrawable(R.array.bg_window));

        // Swiping down from the top dismisses the activity behind a dim scrim.
        Slidr.attach(this, StaticObj2.makeSwipeBack(SlidrPosition.TOP, Color.argb(85, 0, 0, 0), new SlidrListenerAdapter() {
            @Override
            public void onSlideChange(float percent) {
                int tPercent = (int) (percent * 100);
                // Vibrates only when the truncated slide percentage equals 50. For example, a
                // percent of 0.505 gives 50 and vibrates, while 0.499 gives 49 and does not.
                if (tPercent == 50) {
                    StaticObj2.makeVibrate(getBaseContext(), 35);
                }
            }

            @Override
            public void onSlideStateChanged(int state) {
                switch (state) {
                    case ViewDragHelper.STATE_IDLE:
                        break;
                    case ViewDragHelper.STATE_DRAGGING:
                        // A short vibration also marks the moment the drag starts.
                        StaticObj2.makeVibrate(getBaseContext(), 35);
                        break;
                    case ViewDragHelper.STATE_SETTLING:
                        break;

                }
            }
        }));

        // initViews runs after setContentView because it looks up views from that layout.
        initViews();
    }
}
