/*
 * Edits one existing timeline post. On launch it copies the post's text and photos out of the list
 * that TimelineFragment keeps in `mTimelineData`, at the index passed in the intent. The user can
 * then remove existing photos and add new ones from the camera or a gallery screen. The photo
 * rows, the count label and the bookkeeping lists are kept in step by the same add and remove code
 * in each path. Saving checks the limits and posts the text, links, remaining photos and removed
 * photo seqs. On success it rebuilds the item from the response, writes it back at the same index
 * and closes the page.
 */
package com.lanrolix.cust.Board.activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.LinkifyCustom;
import com.lanrolix.Util.MediaScanning;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.item.LinkSpecCustom;
import com.lanrolix.cust.Board.item.PhotosItem;
import com.lanrolix.cust.Board.item.TimelineItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.theme.app.BottomSheetDialog;
import com.lanrolix.cust.Board.theme.app.ObservableHorizontalScrollView;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Board.theme.widget.TextViewTheme;
import com.lanrolix.cust.Gallery.GalleryActivity;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineModActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton btnClose, btnPhoto;
    ButtonTheme btnSave;
    EditText etContents;

    TextViewTheme tvPhotoCount;
    ObservableHorizontalScrollView imgScrollView;
    /**
     * Stays null until `initViews` looks it up. The scroll listener registered just before that
     * reads this field only when a scroll ends, by which time it is set.
     */
    LinearLayout imgContainer = null;

    /**
     * Holds every photo row created on this page, both those loaded from the post and those added
     * later. A removed photo stays in the list with its display flag set to false, and
     * `submitTimeline` skips it.
     */
    ArrayList<AddPhotosItem> addPhotosItems;
    /**
     * Links found in the current text, recomputed after every edit and sent with the post.
     */
    ArrayList<LinkSpecCustom> links;
    /**
     * Set just before the camera is launched and read back in `onActivityResult`. The capture
     * intent is given this file as its output, so the result data itself is not used.
     */
    Uri cameraUri = null;
    String cameraFileName = null;
    /**
     * The request codes tell `onActivityResult` which screen returned: 100 is the camera and 200
     * is the gallery.
     */
    final int requestCodeCamera = 100;
    final int requestCodeGallery = 200;

    /**
     * A new dialog is built on each tap of the photo button, and `onPause` dismisses it and clears
     * this field.
     */
    BottomSheetDialog photoSelectorDialog;

    /**
     * `photoCount` is the number of photo rows currently shown and starts at the int default of 0.
     * `maxPhotoCount` is the configured limit. Going over the limit is allowed while editing; it
     * only turns the count red, and the save check rejects it.
     */
    int photoCount, maxPhotoCount;

    /**
     * The post id from the intent, placed at the end of the update URL.
     */
    String timelineSeq;
    /**
     * Seqs of photos that were already on the post and that the user removed, sent so the server
     * can drop them. Photos added on this page are never recorded here.
     */
    ArrayList<String> deletedFileSeqs;

    /**
     * Index of the edited post in TimelineFragment's shared `mTimelineData` list. It is read on
     * load and overwritten on success, and it defaults to 0 when the extra is missing.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only on API levels below 26; on 26 and above the manifest or system
        // decides the orientation.
        if(Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_timeline_mod);

        /***********************
         * swipe back
         ***********************/
        Slidr.attach(this, StaticObj2.makeSwipeBack(SlidrPosition.TOP, Color.argb(85,0,0,0), new SlidrListenerAdapter() {
            @Override
            public void onSlideChange(float percent) {
                // The cast truncates, so any slide fraction from 0.50 up to just under 0.51 maps
                // to 50 and gives a short vibration as the swipe passes halfway. For example,
                // 0.507 becomes 50.
                if((int) (percent * 100) == 50)
                    StaticObj2.makeVibrate(getBaseContext(), 35);
            }

            @Override
            public void onSlideStateChanged(int state) {
                // A second short vibration marks the moment the user starts dragging the page.
                if(state == ViewDragHelper.STATE_DRAGGING)
                    StaticObj2.makeVibrate(getBaseContext(), 35);
            }
        }));

        initViews();
    }

    /**
     * Reads the photo limit, wires the scroll snapping, the text watcher and the three buttons,
     * then loads the post. The view lookups here must run before `loadTimeline`, which writes into
     * these views.
     */
    private void initViews() {
        links = new ArrayList<>();
        // The limit comes from app preferences, keyed as shown, and falls back to 10 when it is
        // not set.
        maxPhotoCount = PrefUtil.getAppSharedInt(this, "CNS_MAX_TIMELINE_FILE_CNT", 10);

        // PHOTOS CONTAINER INIT
        imgScrollView = (ObservableHorizontalScrollView) findViewById(R.id.sv_img_container);
        // When a horizontal scroll stops, snaps to the photo whose range contains the stop
        // position.
        imgScrollView.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onEndScroll(final ObservableHorizontalScrollView scrollView) {
                final int currx = scrollView.getScrollX();

                // snap to the image whose area contains the current scroll position
                for(int x=0; x < imgContainer.getChildCount(); x++) {
                    // Computes the child's left edge as index times width. This assumes every row
                    // has the same width; each row is added at 100 dp square below.
                    int imgScrollx = x * imgContainer.getChildAt(x).getWidth();
                    // Child x owns scroll positions from 60% of a width before its edge up to 40%
                    // after it. With 300 px rows, child 1 (edge 300) owns (120, 420] and child 0
                    // owns (-180, 120]. A stop at 130 therefore snaps forward to 300.
                    int startx = imgScrollx - (int)(imgContainer.getChildAt(x).getWidth() * 0.6);          // next img percent
                    int endx = imgScrollx + (int)(imgContainer.getChildAt(x).getWidth() * 0.4);

                    // When all widths are equal, these half-open ranges sit end to end, so at most
                    // one child matches a given stop position.
                    if(currx > startx && currx <= endx) {
                        final int finalImgScrollx = imgScrollx;
                        // The 200 ms delay lets the end-of-scroll state settle before the smooth
                        // scroll starts.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(finalImgScrollx, 0);
                            }
                        }, 200);
                    }
                }
            }
        });

        StaticObj2.initImgContainer(imgScrollView);

        // The container is looked up after the scroll listener is registered; see the field note.
        imgContainer = (LinearLayout) findViewById(R.id.container);
        // Clears any children the layout may hold, so only photos added by code appear.
        imgContainer.removeAllViews();

        // The default `LayoutTransition` animates rows as they are added and removed.
        LayoutTransition lt = new LayoutTransition();
        imgContainer.setLayoutTransition(lt);

        addPhotosItems = new ArrayList<>();

        etContents = (EditText) findViewById(R.id.et_board_contents_add);
        etContents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds `links` from the whole text after each change, so it always matches the
                // current text when saving.
                links = LinkifyCustom.returnLinks(TimelineModActivity.this, etContents.getText(), 1);
            }
        });

        btnSave = (ButtonTheme) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        btnClose = (ImageButton) findViewById(R.id.ib_btn_close);
        btnClose.setOnClickListener(this);

        btnPhoto = (ImageButton) findViewById(R.id.ib_btn_photo);
        btnPhoto.setOnClickListener(this);

        tvPhotoCount = (TextViewTheme) findViewById(R.id.tvPhotoCnt);

        ViewUtil.setBackground(btnClose, new ColorFilterDrawable(this, btnClose, R.array.image_icon, 1));
        ViewUtil.setBackground(btnPhoto, new ColorFilterDrawable(this, btnPhoto, R.array.image_icon, 1));

        // Load Timeline
        loadTimeline();
    }

    /**
     * Resets `deletedFileSeqs`, reads the position and post id from the intent, then fills the
     * editor and photo strip from the shared list entry. Each photo gets a row that can be
     * removed, and removing it records its seq for deletion.
     */
    private void loadTimeline() {
        // 삭제할 이미지 저장변수 초기화
        deletedFileSeqs = new ArrayList<>();

        Intent intent = getIntent();

        position = intent.getIntExtra("position", 0);
        timelineSeq = intent.getStringExtra("timelineSeq");

        // Reads straight from TimelineFragment's static list, which must already hold an entry at
        // this index when the page opens.
        ArrayList<PhotosItem> photosItem = TimelineFragment.mTimelineData.get(position).getPhotos();

        String contents = TimelineFragment.mTimelineData.get(position).getContents();
        etContents.setText(contents);

        // 링크 업데이트
        links = LinkifyCustom.returnLinks(TimelineModActivity.this, etContents.getText(), 1);

        // Places the cursor after the loaded text so typing continues at the end.
        etContents.setSelection(contents.length());


        // PHOTOS CONTAINER
        for(int i=0; i < photosItem.size(); i++) {
            // Shown on each loop pass; repeating it on later passes makes no difference to the
            // result.
            StaticObj2.showImgContainer(imgScrollView);

            // Each loaded photo raises the count. A post that already holds more photos than the
            // limit shows the red warning on load.
            photoCount++;

            // Over the limit, the label is cleared and refilled with spanned text. The first part
            // ("count") is red, and the label shakes with a 200 ms vibration.
            if(photoCount > maxPhotoCount) {
                tvPhotoCount.setText(null);
                try {
                    StaticObj2.makeVibrate(getBaseContext(), 200);
                    tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));

                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                    // The red span covers only the formatted current count. For example, if
                    // `img_cnt` formats 11 as "11", the span runs over characters 0 to 2 of "11" +
                    // separator + limit.
                    int CountEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                    spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, CountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvPhotoCount.append(spanBuilder);
                    spanBuilder.clearSpans();
                } catch (Exception e) {
                    // If building the spanned text throws, the label falls back to the plain
                    // count/limit text.
                    tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                }
            } else {
                tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
            }


            // Type "W" marks a photo that was already on the post. It carries the server file seq
            // and full path, with no local Uri, name, path or mime.
            final AddPhotosItem addPhotosItem = new AddPhotosItem("W", null, "", "",
                    "", photosItem.get(i).getTimelineFileSeq(), photosItem.get(i).getTimelineFileFullPath(), true);
            addPhotosItems.add(addPhotosItem);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the size is given when the row is added to the container
            // below.
            final CardView itemView = (CardView) inflater.inflate(R.layout.row_add_photos, null);

            final ImageButton btnClear = (ImageButton) itemView.findViewById(R.id.btn_clear);
            ViewUtil.setBackground(btnClear, new ColorFilterDrawable(this, btnClear, R.array.image_alphaicon, 0));

            // The tag carries this row's item so the click handler can find it.
            btnClear.setTag(addPhotosItem);
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lowers the count and redraws the label with the same rules used when adding.
                    // At zero the strip is hidden and the label cleared instead.
                    photoCount--;
                    if (photoCount == 0) {
                        StaticObj2.hideImgContainer(imgScrollView);
                        tvPhotoCount.setText(null);
                    } else {
                        if (photoCount > maxPhotoCount) {
                            tvPhotoCount.setText(null);
                            try {
                                StaticObj2.makeVibrate(getBaseContext(), 200);
                                tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));

                                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                int countEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                                spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, countEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvPhotoCount.append(spanBuilder);
                                spanBuilder.clearSpans();
                            } catch (Exception e) {
                                tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                            }
                        } else {
                            tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                        }
                    }

                    AddPhotosItem item = (AddPhotosItem) view.getTag();

                    // 삭제된 이미지 Seq 저장
                    deletedFileSeqs.add(item.getTimelineFileSeq());

                    // The item is not removed from `addPhotosItems`; clearing its display flag
                    // keeps it out of the save request.
                    item.setTimelineFileDisplay(false);

                    // Removes the row, which the layout transition animates.
                    imgContainer.removeView(itemView);
                }
            });

            // Glide shows a clear placeholder while loading and a broken-image icon if the load
            // fails. A thumbnail at 10% size is decoded first, and the full image cross-fades in.
            ImageView photo = (ImageView) itemView.findViewById(R.id.iv_add_photos);
            // Image 처리...
            Glide.with(this)
                    .load(photosItem.get(i).getTimelineFileFullPath())
                    .placeholder(R.color.alpha)
                    .error(R.mipmap.ic_broken_image_48)
                    .thumbnail(0.1f)
                    .crossFade()
                    .into(photo);

            // Each row is a fixed 100 dp square, which the snap logic relies on for equal widths.
            imgContainer.addView(itemView, StaticObj2.dpToPx(this, 100), StaticObj2.dpToPx(this, 100));
        }
    }

    /**
     * Builds a bottom sheet with camera and gallery buttons. Each button closes the sheet and, 400
     * ms later, starts the chosen screen for a result that `onActivityResult` handles.
     */
    private void showPhotoSelector() {
        photoSelectorDialog = new BottomSheetDialog(TimelineModActivity.this, R.style.Material_App_BottomSheetDialog);
        View photoSelectorView = LayoutInflater.from(TimelineModActivity.this).inflate(R.layout.dialog_photo_selector, null);

        ButtonTheme sheet_bt_camera = (ButtonTheme) photoSelectorView.findViewById(R.id.sheet_bt_camera);
        sheet_bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `duplicateClickCheck` gates the tap so that fast repeated taps do not launch
                // twice.
                if(!StaticObj2.duplicateClickCheck()) {
                    photoSelectorDialog.dismiss();

                    // Waits 400 ms after dismissing so the sheet can close before the next screen
                    // opens.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Photos go in a named folder under the public Pictures directory,
                                // created when absent.
                                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.camera_folder));

                                if(!mediaStorageDir.exists()) {
                                    mediaStorageDir.mkdirs();
                                }

                                // Create an image file name
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                                // The name is a second-resolution timestamp plus the
                                // `camera_mimetype` string. Two captures in the same second would
                                // get the same name.
                                cameraFileName = timeStamp + getString(R.string.camera_mimetype);
                                File fileName = new File(mediaStorageDir.getPath(), cameraFileName);

                                // The capture intent writes to the file Uri kept in `cameraUri`,
                                // and it is started only if some activity can handle it. Any
                                // exception here is printed and nothing opens.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraUri = Uri.fromFile(fileName);

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                // start the image capture Intent
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(intent, requestCodeCamera);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        ButtonTheme sheet_bt_gallery = (ButtonTheme) photoSelectorView.findViewById(R.id.sheet_bt_gallery);
        sheet_bt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StaticObj2.duplicateClickCheck()) {
                    photoSelectorDialog.dismiss();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The gallery receives the full configured limit, not the slots
                                // left. Extra picks show up in the red count, and the save check
                                // rejects them.
                                int maxCnt = PrefUtil.getAppSharedInt(TimelineModActivity.this, "CNS_MAX_TIMELINE_FILE_CNT", 10);

                                Intent intent = new Intent(TimelineModActivity.this, GalleryActivity.class);
                                // Extras ask the gallery screen for multi-select with the given
                                // maximum; its result comes back as the arrays read in
                                // `onActivityResult`.
                                intent.putExtra("Action", "MULTI");
                                intent.putExtra("MaxCnt", maxCnt);
                                startActivityForResult(intent, requestCodeGallery);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        // The dialog is shown only after both buttons are wired.
        photoSelectorDialog.contentView(photoSelectorView)
                .show();
    }

    /**
     * Collects the displayed photos and runs the checks in order: nothing to post, then too many
     * photos, then too many bytes. Each failure shows a dialog and stops. Otherwise it posts the
     * update, and on success writes the parsed post back into the shared list and closes.
     */
    private void submitTimeline() {
        String contents = etContents.getText().toString();
        // The byte limit comes from preferences and defaults to 4000.
        int maxByte = PrefUtil.getAppSharedInt(this, "CNS_MAX_TIMELINE_BYTE", 4000);

        // 넘길 사진리스트
        ArrayList<AddPhotosItem> photos = new ArrayList<>();
        // Only rows still displayed are sent. Removed server photos travel separately in
        // `deletedFileSeqs`.
        for(int i=0; i < addPhotosItems.size(); i++) {
            // 보여지는 사진만 추가
            if(addPhotosItems.get(i).getTimelineFileDisplay()) {
                String timelineType = addPhotosItems.get(i).getTimelineType();
                Uri timelineFileUri = addPhotosItems.get(i).getTimelineFileUri();
                String timelineFileName = addPhotosItems.get(i).getTimelineFileName();
                String timelineFilePath = addPhotosItems.get(i).getTimelineFilePath();
                String timelineFileMimeType = addPhotosItems.get(i).getTimelineFileMimeType();
                boolean timelineFileDisplay = addPhotosItems.get(i).getTimelineFileDisplay();

                // Each copy keeps the type, Uri, name, path, mime and display flag, but sends
                // empty strings in place of the file seq and full path.
                photos.add(new AddPhotosItem(timelineType, timelineFileUri, timelineFileName, timelineFilePath, timelineFileMimeType, "", "", timelineFileDisplay));
            }
        }

        int bytes = StaticObj2.getByte(contents);

        // `isEmpty` is true only for null or zero length, so whitespace-only text counts as
        // content. An all-space post with no photos passes this check.
        if(TextUtils.isEmpty(contents) && photos.size() == 0)
            CLoading.showMessageDialog(getSupportFragmentManager(), TimelineModActivity.this,
                    getString(R.string.timeline_mod),
                    getString(R.string.null_contents));
        else if(photos.size() > maxPhotoCount)
            CLoading.showMessageDialog(getSupportFragmentManager(), TimelineModActivity.this,
                    getString(R.string.timeline_mod),
                    getString(R.string.max_img, maxPhotoCount));
        else if(bytes > maxByte) {
            DecimalFormat df = new DecimalFormat("#,###");
            // Both divisions are integer divisions, so the values are halved and truncated before
            // `Math.ceil` runs. For example, maxByte 4000 shows "2,000" and bytes 4501 shows
            // "2,250".
            String byteLimit = String.valueOf(df.format(Math.ceil(maxByte / 2)));
            String byteNow = String.valueOf(df.format(Math.ceil(bytes / 2)));

            CLoading.showMessageDialog(getSupportFragmentManager(), TimelineModActivity.this,
                    getString(R.string.byte_check),
                    getString(R.string.byte_timeline_msg, byteLimit) + getString(R.string.byte_now, byteNow));
        } else {
            // The URL is the v1 server base plus "timeline/" and the post id, for example
            // ".../timeline/123".
            String url = Constant.getServer("v1/") + "timeline/" + timelineSeq;

            HashMap<String, String> extras = new HashMap<>();
            extras.put("contents", contents);

            // Sends the text as a form field together with the links, the filtered photos and the
            // removed seqs. The listener below handles the two outcomes.
            StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), TimelineModActivity.this, url, null, extras, links, photos, deletedFileSeqs, true, new NetListener() {
                @Override
                public void onFail(String errCode, String errMsg) {
                    try {
                        // The temp folder under Pictures is deleted only when
                        // `resetExternalStorageMedia` returns true. That method is called again
                        // after the delete. The server's error code and message are then shown as
                        // a dialog.
                        if (StaticObj2.resetExternalStorageMedia(TimelineModActivity.this)) {
                            File tempFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));

                            if(tempFolder.exists()) {
                                StaticObj2.DeleteDir(tempFolder.getPath());
                                StaticObj2.resetExternalStorageMedia(TimelineModActivity.this);
                            }
                        }

                        CLoading.showMessageDialog(getSupportFragmentManager(), TimelineModActivity.this, errCode, errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // 임시 폴더 삭제
                        if (StaticObj2.resetExternalStorageMedia(TimelineModActivity.this)) {
                            // Runs the same temp-folder cleanup as the failure path before parsing
                            // the response.
                            File tempFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));

                            if(tempFolder.exists()) {
                                StaticObj2.DeleteDir(tempFolder.getPath());
                                StaticObj2.resetExternalStorageMedia(TimelineModActivity.this);
                            }
                        }

                        // The response must hold an `items` object with a `list` array. Any
                        // missing key throws into the catch below, which leaves the page open.
                        JSONObject jobj = response.getJSONObject("items");
                        JSONArray arr = jobj.getJSONArray("list");

                        for(int i=0; i < arr.length(); i++) {
                            jobj = arr.getJSONObject(i);

                            // Null fields get defaults: ids and counts become "0", the category
                            // becomes "001" and text fields become empty.
                            String timeline_seq = jobj.isNull("timeline_seq") ? "0" : jobj.get("timeline_seq").toString();            // 타임라인 시퀀스
                            String user_Id = jobj.isNull("user_id") ? "0" : jobj.get("user_id").toString();               // 회원 아이디
                            String category_cd = jobj.isNull("category_cd") ? "001" : jobj.get("category_cd").toString();
                            String contents = jobj.isNull("contents") ? "" : jobj.get("contents").toString();
                            String like_cnt = jobj.isNull("like_cnt") ? "0" : jobj.get("like_cnt").toString();
                            String comment_cnt = jobj.isNull("comment_cnt") ? "0" : jobj.get("comment_cnt").toString();
                            String nickName = jobj.isNull("nick_name") ? "" : jobj.get("nick_name").toString();
                            String like_self_yn = jobj.isNull("like_self_yn") ? "" : jobj.get("like_self_yn").toString();
                            String reg_date = jobj.isNull("reg_date") ? "" : jobj.get("reg_date").toString();
                            String profileImgFullPath = jobj.isNull("profile_img_full_path") ? "" : jobj.get("profile_img_full_path").toString();
                            String meta_og_title = jobj.isNull("meta_og_title") ? "" : jobj.get("meta_og_title").toString();
                            String meta_og_image = jobj.isNull("meta_og_image") ? "" : jobj.get("meta_og_image").toString();
                            String meta_og_url = jobj.isNull("meta_og_url") ? "" : jobj.get("meta_og_url").toString();
                            String meta_og_desc = jobj.isNull("meta_og_desc") ? "" : jobj.get("meta_og_desc").toString();
                            String ord_no = jobj.isNull("ord_no") ? "" : jobj.get("ord_no").toString();
                            String ord_end_date = jobj.isNull("ord_end_date") ? "" : jobj.get("ord_end_date").toString();
                            String start_area_nm = jobj.isNull("start_area_nm") ? "" : jobj.get("start_area_nm").toString();
                            String dest_area_nm = jobj.isNull("dest_area_nm") ? "" : jobj.get("dest_area_nm").toString();
                            String ord_pay = jobj.isNull("ord_pay") ? "" : jobj.get("ord_pay").toString();
                            // Stays 0 when there is no order number, no photo and no link URL.
                            int viewType = 0;

                            ArrayList<PhotosItem> photosItem = new ArrayList<>();

                            // `getJSONArray` throws if `photos` is absent, so each entry must
                            // carry that key, even if empty.
                            JSONArray imgCenterArr = jobj.getJSONArray("photos");

                            for(int x=0; x < imgCenterArr.length(); x++) {
                                JSONObject centerObj = imgCenterArr.getJSONObject(x);
                                // photo info
                                String timelineic_file_cd = centerObj.isNull("timeline_file_seq") ? "0" : centerObj.get("timeline_file_seq").toString();
                                String timelineic_fullpath = centerObj.isNull("timeline_file_full_path") ? "" : centerObj.get("timeline_file_full_path").toString();

                                photosItem.add(new PhotosItem(timelineic_file_cd, timelineic_fullpath));
                            }

                            // The order number takes priority, giving 6. Otherwise the photo count
                            // decides: 1 to 3 map to themselves and 4 or more give 4. With no
                            // photos, a link URL gives 5. For example, 5 photos and no order give
                            // 4.
                            if(!TextUtils.isEmpty(ord_no)) {
                                viewType = 6;   // 주문 상세
                            } else if(photosItem.size() == 0) {
                                if(!TextUtils.isEmpty(meta_og_url)) {
                                    viewType = 5;   // 이미지 0개 일 때 마지막 배치
                                }
                            } else if(photosItem.size() == 1) {
                                viewType = 1;     // 이미지 1개
                            } else if(photosItem.size() == 2) {
                                viewType = 2;     // 이미지 2개
                            } else if(photosItem.size() == 3) {
                                viewType = 3;     // 이미지 3개
                            } else {
                                viewType = 4;     // 이미지 4개 이상
                            }

                            TimelineItem timelineItem = new TimelineItem.Builder(1, viewType)
                                    .setTimelineSeq(timeline_seq)
                                    .setUserId(user_Id)
                                    .setCategoryCd(category_cd)
                                    .setContents(contents)
                                    .setLikeCnt(like_cnt)
                                    .setCommentCnt(comment_cnt)
                                    .setNickName(nickName)
                                    .setPhotos(photosItem)
                                    .setLikeSelfYn(like_self_yn)
                                    .setRegDate(reg_date)
                                    .setProfileImgFullPath(profileImgFullPath)
                                    .setMetaOgTitle(meta_og_title)
                                    .setMetaOgImage(meta_og_image)
                                    .setMetaOgUrl(meta_og_url)
                                    .setMetaOgDesc(meta_og_desc)
                                    .setOrdNo(ord_no)
                                    .setOrdEndDate(ord_end_date)
                                    .setStartAreaNm(start_area_nm)
                                    .setDestAreaNm(dest_area_nm)
                                    .setOrdPay(ord_pay).build();

                            // Every list entry is written to the same index, so with several
                            // entries the last one stays. The adapter is refreshed after each
                            // write.
                            TimelineFragment.mTimelineData.set(position, timelineItem);
                            TimelineFragment.mTimelineAdapter.updateData(TimelineFragment.mTimelineData);
                        }

                        // Reached only if the whole response parsed without throwing.
                        onClosedPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Handles only `RESULT_OK`. Gallery and camera results each add rows in the same way as the
     * load path. One exception stops the rest of the batch, and rows already added remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            try {
                if (requestCode == requestCodeGallery && data != null) {
                    // The three arrays are parallel; index i of each describes the same picked
                    // file.
                    String[] filePath = data.getStringArrayExtra("filePath");
                    String[] fileName = data.getStringArrayExtra("fileName");
                    String[] fileMime = data.getStringArrayExtra("fileMime");

                    for (int i = 0; i < filePath.length; i++) {
                        String img_filePath = filePath[i];
                        String img_fileName = fileName[i];
                        String img_fileMime = fileMime[i];

                        if (!TextUtils.isEmpty(img_filePath)) {
                            Uri imgUri = Uri.parse("file://" + img_filePath);

                            StaticObj2.showImgContainer(imgScrollView);

                            photoCount++;

                            if (photoCount > maxPhotoCount) {
                                tvPhotoCount.setText(null);
                                try {
                                    // Within one gallery batch, the vibration and shake run only
                                    // for the last file, so many picks give one buzz.
                                    if (i == filePath.length - 1) {
                                        StaticObj2.makeVibrate(getBaseContext(), 200);
                                        tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));
                                    }

                                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                    int CountEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                                    spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, CountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    tvPhotoCount.append(spanBuilder);
                                    spanBuilder.clearSpans();
                                } catch (Exception e) {
                                    tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                }
                            } else {
                                tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                            }


                            // Type "L" marks a new local photo with its Uri, name, path and mime,
                            // and no server seq.
                            final AddPhotosItem addPhotosItem = new AddPhotosItem("L", imgUri, img_fileName, img_filePath, img_fileMime, "", "", true);
                            addPhotosItems.add(addPhotosItem);

                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            final CardView itemView = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                            final ImageButton btnClear = (ImageButton) itemView.findViewById(R.id.btn_clear);
                            ViewUtil.setBackground(btnClear, new ColorFilterDrawable(TimelineModActivity.this, btnClear, R.array.image_alphaicon, 0));

                            btnClear.setTag(addPhotosItem);
                            btnClear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    photoCount--;
                                    if (photoCount == 0) {
                                        StaticObj2.hideImgContainer(imgScrollView);
                                        tvPhotoCount.setText(null);
                                    } else {
                                        if (photoCount > maxPhotoCount) {
                                            tvPhotoCount.setText(null);
                                            try {
                                                StaticObj2.makeVibrate(getBaseContext(), 200);
                                                tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));

                                                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                                int CountEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                                                spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, CountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                tvPhotoCount.append(spanBuilder);
                                                spanBuilder.clearSpans();
                                            } catch (Exception e) {
                                                tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                            }
                                        } else {
                                            tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                        }
                                    }

                                    AddPhotosItem item = (AddPhotosItem) view.getTag();
                                    // New photos are only hidden when removed; they have no server
                                    // seq to add to `deletedFileSeqs`.
                                    item.setTimelineFileDisplay(false);

                                    imgContainer.removeView(itemView);
                                }
                            });

                            ImageView photo = (ImageView) itemView.findViewById(R.id.iv_add_photos);
                            // Image 처리...
                            Glide.with(TimelineModActivity.this)
                                    .load(imgUri)
                                    .placeholder(R.color.alpha)
                                    .error(R.mipmap.ic_broken_image_48)
                                    .thumbnail(0.1f)
                                    .crossFade()
                                    .into(photo);

                            imgContainer.addView(itemView, StaticObj2.dpToPx(TimelineModActivity.this, 100), StaticObj2.dpToPx(TimelineModActivity.this, 100));
                        } else {
                            Toast.makeText(TimelineModActivity.this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (requestCode == requestCodeCamera) {
                    // The camera result does not read `data`, because the image was written to
                    // `cameraUri`. A null `cameraUri` shows the `capture_null` toast instead.
                    if (cameraUri != null) {
                        StaticObj2.showImgContainer(imgScrollView);

                        photoCount++;

                        if (photoCount > maxPhotoCount) {
                            tvPhotoCount.setText(null);
                            try {
                                StaticObj2.makeVibrate(getBaseContext(), 200);
                                tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));

                                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                int CountEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                                spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, CountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvPhotoCount.append(spanBuilder);
                                spanBuilder.clearSpans();
                            } catch (Exception e) {
                                tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                            }
                        } else {
                            tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                        }


                        // Hands the new file to `MediaScanning` before it is added as an upload
                        // item.
                        new MediaScanning(TimelineModActivity.this, cameraUri);

                        // The name and path come from the fields set at launch, and the mime is
                        // the enum name "JPEG".
                        final AddPhotosItem addPhotosItem = new AddPhotosItem("L", cameraUri, cameraFileName, cameraUri.getPath(), Bitmap.CompressFormat.JPEG.toString(), "", "", true);
                        addPhotosItems.add(addPhotosItem);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final CardView itemView = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                        final ImageButton btnClear = (ImageButton) itemView.findViewById(R.id.btn_clear);
                        ViewUtil.setBackground(btnClear, new ColorFilterDrawable(TimelineModActivity.this, btnClear, R.array.image_alphaicon, 0));

                        btnClear.setTag(addPhotosItem);
                        btnClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                photoCount--;
                                if (photoCount == 0) {
                                    StaticObj2.hideImgContainer(imgScrollView);
                                    tvPhotoCount.setText(null);
                                } else {
                                    if (photoCount > maxPhotoCount) {
                                        tvPhotoCount.setText(null);
                                        try {
                                            StaticObj2.makeVibrate(getBaseContext(), 200);
                                            tvPhotoCount.setAnimation(AnimationUtils.loadAnimation(TimelineModActivity.this, R.anim.anim_vibrate));

                                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                            int CountEnd = 0 + getString(R.string.img_cnt, photoCount).length();

                                            spanBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, CountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            tvPhotoCount.append(spanBuilder);
                                            spanBuilder.clearSpans();
                                        } catch (Exception e) {
                                            tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                        }
                                    } else {
                                        tvPhotoCount.setText(getString(R.string.img_cnt, photoCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxPhotoCount));
                                    }
                                }

                                AddPhotosItem item = (AddPhotosItem) view.getTag();
                                item.setTimelineFileDisplay(false);

                                imgContainer.removeView(itemView);
                            }
                        });

                        ImageView photo = (ImageView) itemView.findViewById(R.id.iv_add_photos);
                        // Image 처리...
                        Glide.with(TimelineModActivity.this)
                                .load(cameraUri)
                                .placeholder(R.color.alpha)
                                .error(R.mipmap.ic_broken_image_48)
                                .thumbnail(0.1f)
                                .crossFade()
                                .into(photo);

                        imgContainer.addView(itemView, StaticObj2.dpToPx(TimelineModActivity.this, 100), StaticObj2.dpToPx(TimelineModActivity.this, 100));
                    } else {
                        Toast.makeText(TimelineModActivity.this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Exceptions from any result path end here and are only printed.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after `super`, which starts finishing the page.
        overridePendingTransition(R.anim.anim_pop_slide_in,R.anim.anim_pop_slide_out);
    }

    @Override
    public void onClick(View view) {
        // The close button finishes the page, save runs the checks and upload, and the photo
        // button opens the selector.
        int id = view.getId();
        if (id == R.id.ib_btn_close) {
            onClosedPage();
        } else if (id == R.id.btn_save) {             // 등록하기
            submitTimeline();
        } else if (id == R.id.ib_btn_photo) {         // 사진찍기 or 앨범
            showPhotoSelector();
        }
    }

    public void onClosedPage() {
        // Finishes first, then replaces the exit animation with the same slide pair used when
        // opening the gallery.
        finish();
        overridePendingTransition(R.anim.anim_pop_slide_in,R.anim.anim_pop_slide_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing at once on pause keeps the sheet from outliving the page. The field is
        // cleared so the next tap builds a new one.
        if(photoSelectorDialog != null) {
            photoSelectorDialog.dismissImmediately();
            photoSelectorDialog = null;
        }
    }
}
