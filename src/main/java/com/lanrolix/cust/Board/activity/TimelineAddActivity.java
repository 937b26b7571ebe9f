/*
 * Lets the user compose a timeline post from text and attached photos, then sends it to the
 * server. initViews wires the views. showPhotoSelector opens the camera or the multi-select
 * gallery, and onActivityResult turns each returned file into an AddPhotosItem plus a 100 dp
 * thumbnail row with a clear button. photoItems, selectedCount and maxCount are shared by the add,
 * clear, save and state-saving paths. Clearing a photo only flags its item as not displayed, so
 * save() and onSaveInstanceState both filter on that flag. On recreation, onCreate replays the
 * saved photo arrays through onActivityResult as if they came from the gallery.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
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
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.item.LinkSpecCustom;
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

import org.json.JSONObject;

public class TimelineAddActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rebuilt from the whole text on every edit and passed to the post request; stays an empty
     * list if the text is never changed.
     */
    ArrayList<LinkSpecCustom> linkList;
    BottomSheetDialog bottomSheet;  // 바텀시트

    ObservableHorizontalScrollView scrollContainer;   // 컨테이너 - 스크롤뷰
    /**
     * Still null when initViews registers the scroll listener; that listener only runs later,
     * after this field has been assigned.
     */
    LinearLayout photoContainer = null;

    EditText contentsEdit; // 내용
    ImageButton closeButton, photoButton;  // 닫기, 사진버튼
    ButtonTheme saveButton; // 저장버튼
    TextViewTheme photoCountView;

    /**
     * Only ever grows while the screen is alive. The clear button sets an item's display flag to
     * false instead of removing it, so every reader must skip items whose flag is false.
     */
    ArrayList<AddPhotosItem> photoItems;  // 첨부할 사진 리스트

    /**
     * Set when the capture intent is built and read back in onActivityResult, because the camera
     * writes to this file rather than returning data.
     */
    Uri cameraUri = null;   // 카메라에서 지정한 경로를 사용할 변수
    String cameraFileName = null;   // 카메라에서 촬영한 파일명

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery selection.
     */
    final int REQUEST_CAMERA = 100;
    final int REQUEST_GALLERY = 200;

    // 선택된 이미지 카운트
    int selectedCount = 0;

    // 선택된 이미지 최대 카운트
    int maxCount;


    /**
     * Must run before any photo is added, since it creates photoItems, photoContainer and
     * scrollContainer, which onActivityResult needs.
     */
    private void initViews() {

        linkList = new ArrayList<>();

        // Falls back to 10 when the preference is absent; showPhotoSelector reads the same key
        // again for the gallery's limit.
        maxCount = PrefUtil.getAppSharedInt(this, "CNS_MAX_TIMELINE_FILE_CNT", 10);

        scrollContainer = (ObservableHorizontalScrollView) findViewById(R.id.sv_img_container);
        // When scrolling stops, snaps to the thumbnail whose slot covers the current offset. This
        // assumes every row has the same width, which holds because each row is added at 100 dp
        // square.
        scrollContainer.setOnScrollListener(new ObservableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onEndScroll(final ObservableHorizontalScrollView scroll) {
                int position = scroll.getScrollX();
                for (int i = 0; i < photoContainer.getChildCount(); i++) {
                    // Worked example with rows 300 px wide: child 1 starts at 300, so its window
                    // is (120, 420]. A stop at 200 snaps to 300, and a stop at 100 falls in child
                    // 0's window (-180, 120] and snaps to 0. The windows are contiguous and don't
                    // overlap, so at most one child matches.
                    final int childLeft = photoContainer.getChildAt(i).getWidth() * i;
                    int m_childLeft = childLeft - (int) (photoContainer.getChildAt(i).getWidth() * 0.6);
                    int x_childLeft = childLeft + (int) (photoContainer.getChildAt(i).getWidth() * 0.4);
                    if (position > m_childLeft && position <= x_childLeft) {
                        // The snap is posted 200 ms later rather than run inside the end-of-scroll
                        // callback.
                        scroll.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scroll.smoothScrollTo(childLeft, 0);
                            }
                        }, 200);
                    }
                }
            }
        });

        // 이미지 컨테이너 초기화
        StaticObj2.initImgContainer(scrollContainer);

        // 사진 콘테이너
        photoContainer = (LinearLayout) findViewById(R.id.container);
        // Starts from an empty row list; the LayoutTransition animates each thumbnail row as it is
        // added or removed.
        photoContainer.removeAllViews();
        photoContainer.setLayoutTransition(new LayoutTransition());

        photoItems = new ArrayList<>();

        photoCountView = (TextViewTheme) findViewById(R.id.tvPhotoCnt);

        contentsEdit = (EditText) findViewById(R.id.et_board_contents_add);
        contentsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes the links over the full current text with mode 1, so removed links
            // disappear from linkList as well.
            @Override
            public void afterTextChanged(Editable s) {
                // Link 가져오기
                linkList = LinkifyCustom.returnLinks(TimelineAddActivity.this, contentsEdit.getText(), 1);
            }
        });

        // Save, close and photo buttons all route to this activity's onClick, which dispatches on
        // the view id.
        saveButton = (ButtonTheme) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
        closeButton.setOnClickListener(this);

        photoButton = (ImageButton) findViewById(R.id.ib_btn_photo);
        photoButton.setOnClickListener(this);

        // 이미지 컬러 변경
        ViewUtil.setBackground(closeButton, new ColorFilterDrawable(this, closeButton, R.array.image_icon, 1));
        ViewUtil.setBackground(photoButton, new ColorFilterDrawable(this, photoButton, R.array.image_icon, 1));
    }


    /**
     * A new sheet is created on every call and stored in bottomSheet so onPause can dismiss it.
     * Each button runs its action only when StaticObj2.duplicateClickCheck() returns false.
     */
    private void showPhotoSelector() {
        bottomSheet = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_selector, null);
        ButtonTheme camera = (ButtonTheme) sheetView.findViewById(R.id.sheet_bt_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {
                    // sheet 사라지게
                    bottomSheet.dismiss();
                    // The camera launch runs 400 ms after dismiss() is called, so the sheet is
                    // already closing when the camera opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // External sdcard location
                                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.camera_folder));

                                // Create the storage directory if it does not exist
                                if (!mediaStorageDir.exists()) {
                                    // The mkdirs result is not checked; if the folder can't be
                                    // created, the camera is still given a path inside it.
                                    mediaStorageDir.mkdirs();
                                }

                                // Create a media file name
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                                // The name is a second-resolution timestamp plus the suffix from
                                // the camera_mimetype string, so two captures within the same
                                // second get the same name.
                                cameraFileName = timeStamp + getString(R.string.camera_mimetype);

                                File file = new File(mediaStorageDir.getPath(), cameraFileName);

                                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The file URI goes to the camera as EXTRA_OUTPUT. The result
                                // branch uses this stored URI and cameraFileName, not the returned
                                // Intent.
                                cameraUri = Uri.fromFile(file);
                                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                photoCaptureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                // If no app can handle the capture intent, nothing is launched and
                                // no message is shown.
                                if (photoCaptureIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(photoCaptureIntent, REQUEST_CAMERA);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        ButtonTheme gallery = (ButtonTheme) sheetView.findViewById(R.id.sheet_bt_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticObj2.duplicateClickCheck()) {

                    // sheet 사라지게
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Gives the gallery the same limit as maxCount, with the same key
                                // and default, and asks for multi-select mode with "MULTI".
                                int maxCnt = PrefUtil.getAppSharedInt(TimelineAddActivity.this, "CNS_MAX_TIMELINE_FILE_CNT", 10);
                                Intent i = new Intent(TimelineAddActivity.this, GalleryActivity.class);
                                i.putExtra("Action", "MULTI");
                                i.putExtra("MaxCnt", maxCnt);
                                startActivityForResult(i, REQUEST_GALLERY);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 400);
                }
            }
        });

        // Shows the inflated sheet; it is dismissed either by a button or by onPause.
        bottomSheet.contentView(sheetView).show();
    }


    /**
     * Checks the post in a fixed order and stops at the first failure: nothing to post, then too
     * many photos, then too many bytes. Only when all checks pass does it send the request.
     */
    private void save() {
        String contents = contentsEdit.getText().toString();
        ArrayList<AddPhotosItem> add_photo_temp = new ArrayList<>();

        // Copies only the photos still displayed, with the doc and date fields blank. Cleared
        // photos stay in photoItems but are never uploaded.
        for (int i = 0; i < photoItems.size(); i++) {
            if (photoItems.get(i).getTimelineFileDisplay()) {
                String confirm_type = photoItems.get(i).getTimelineType();
                Uri confirm_uri = photoItems.get(i).getTimelineFileUri();
                String confirm_file_name = photoItems.get(i).getTimelineFileName();
                String confirm_file_path = photoItems.get(i).getTimelineFilePath();
                String confirm_file_mime = photoItems.get(i).getTimelineFileMimeType();
                String confirm_file_doc = "";
                String confirm_file_date = "";
                boolean confirm_display = photoItems.get(i).getTimelineFileDisplay();
                add_photo_temp.add(new AddPhotosItem(confirm_type, confirm_uri, confirm_file_name, confirm_file_path, confirm_file_mime, confirm_file_doc, confirm_file_date, confirm_display));
            }
        }

        // The byte limit falls back to 4000 when the preference is absent.
        int maxBytes = PrefUtil.getAppSharedInt(this, "CNS_MAX_TIMELINE_BYTE", 4000);
        int contentByte = StaticObj2.getByte(contents);

        // 작성된 글, 이미지등이 없다면
        if (TextUtils.isEmpty(contents) && add_photo_temp.size() == 0) {
            // Reached only when the text is empty and every attached photo has been cleared; text
            // alone or a photo alone is enough to post.
            CLoading.showMessageDialog(getSupportFragmentManager(), this, getString(R.string.timeline_add), getString(R.string.null_contents));
        }

        // 이미지 개수를 초과했다면
        else if (add_photo_temp.size() > maxCount) {
            // Counts the filtered list, not selectedCount, although both drop by one for each
            // cleared photo.
            CLoading.showMessageDialog(getSupportFragmentManager(), this, getString(R.string.timeline_add), getString(R.string.max_img, maxCount));
        }

        // 글자가 최고 가능 byte를 초과했다면
        else if (contentByte > maxBytes) {
            // Both shown figures are the byte values divided by two and grouped with commas. For
            // example, the default limit of 4000 is shown as "2,000". Integer division happens
            // before Math.ceil, so an odd count such as 4001 also shows as 2,000.
            DecimalFormat df = new DecimalFormat("#,###");
            String title = getString(R.string.byte_check);
            String maxByte = df.format(Math.ceil(maxBytes / 2));
            String byteMSG = getString(R.string.byte_timeline_msg, maxByte);
            String nowByte = String.valueOf(df.format(Math.ceil(contentByte / 2)));
            String message = byteMSG + getString(R.string.byte_now, nowByte);
            CLoading.showMessageDialog(getSupportFragmentManager(), this, title, message);
        }

        // 기타
        else {
            // Posts to the "timeline" path under the server's v1 base. It sends the text with
            // category code "001", plus the current links and the displayed photos.
            String url = Constant.getServer("v1/") + "timeline";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("contents", contents);
            params.put("category_cd", "001");
            // The listener's onFail and onSuccess both try to delete the temp folder under the
            // public Pictures directory. They do this only when resetExternalStorageMedia returns
            // true, and call it again after the delete.
            StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), this, url, null, params, linkList, add_photo_temp, null, true, new NetListener() {
                @Override
                public void onFail(String title, String message) {
                    try {
                        if (StaticObj2.resetExternalStorageMedia(TimelineAddActivity.this)) {
                            File rootPath;
                            rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));     // 저장된 SD카드 Path
                            if (rootPath.exists()) {
                                StaticObj2.DeleteDir(rootPath.getPath());
                                StaticObj2.resetExternalStorageMedia(TimelineAddActivity.this);
                            }
                        }
                        // On failure the screen stays open and the server's title and message are
                        // shown, so the user can retry.
                        CLoading.showMessageDialog(getSupportFragmentManager(), TimelineAddActivity.this, title, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject o) {
                    try {
                        if (StaticObj2.resetExternalStorageMedia(TimelineAddActivity.this)) {
                            File rootPath;
                            rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));     // 저장된 SD카드 Path
                            if (rootPath.exists()) {
                                StaticObj2.DeleteDir(rootPath.getPath());
                                StaticObj2.resetExternalStorageMedia(TimelineAddActivity.this);
                            }
                        }

                        // 성공 결과를 설정하고 닫기
                        setResult(RESULT_OK);
                        // RESULT_OK is set before finishing so the calling screen receives it.
                        closeGallery();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * Closes the screen with the same slide animation pair used by onBackPressed and the gallery
     * launch.
     */
    private void closeGallery() {
        finish();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }


    /**
     * Handles both real results and the replay from onCreate. Any exception in the body is caught
     * and printed, which drops whatever had not yet been processed. Results that are not RESULT_OK
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_GALLERY && data != null) {

                    // These three arrays are parallel and indexed by the same i. fileName and
                    // fileMime must be at least as long as filePath, or the loop throws partway
                    // and the outer catch ends it.
                    String[] filePath = data.getStringArrayExtra("filePath");
                    String[] fileName = data.getStringArrayExtra("fileName");
                    String[] fileMime = data.getStringArrayExtra("fileMime");

                    // An empty array, for example a replay with no saved photos, adds nothing and
                    // leaves the count text as it was.
                    for (int i = 0; i < filePath.length; i++) {

                        String temp_filePath = filePath[i];
                        String temp_fileName = fileName[i];
                        String temp_fileMime = fileMime[i];

                        // 파일이 있으면
                        if (!TextUtils.isEmpty(temp_filePath)) {
                            // Gallery results carry plain paths, so a file URI is built from each
                            // one for Glide and the upload item.
                            Uri uri = Uri.parse("file://" + temp_filePath);

                            // 이미지 리스트가 보이게
                            StaticObj2.showImgContainer(scrollContainer);

                            // Counts every added photo, even past maxCount. The limit here is only
                            // a warning; save() is what blocks an oversized post.
                            selectedCount++;

                            // Worked example with maxCount 10: the 11th photo makes selectedCount
                            // 11, and the text becomes the count for 11, then img_per, then the
                            // count for 10, with the first part in red.
                            if (selectedCount > maxCount) {
                                photoCountView.setText(null);
                                try {
                                    // 마지막 Item만 처리한다.
                                    if (i == filePath.length - 1) {
                                        // For a batch of photos, the vibration and shake are
                                        // applied only for the last item, so one over-limit
                                        // selection doesn't vibrate once per file.
                                        StaticObj2.makeVibrate(getBaseContext(), 200L);
                                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_vibrate);
                                        photoCountView.setAnimation(shake);
                                    }
                                    // setText(null) above cleared the view, so appending this
                                    // spannable replaces the text instead of adding to it.
                                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));

                                    int start = 0;
                                    int end = start + getString(R.string.img_cnt, selectedCount).length();
                                    // The red span covers exactly the formatted current count at
                                    // the start, measured by formatting the same string again.
                                    builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    photoCountView.append(builder);
                                    // Clears the builder's spans after the append; the red color
                                    // still shows in the view.
                                    builder.clearSpans();
                                } catch (Exception e) {
                                    // If anything in the styled path throws, falls back to the
                                    // same text without the red color.
                                    photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                                }
                            } else {
                                // Back within the limit, so any shake animation left from an
                                // earlier over-limit state is removed.
                                photoCountView.clearAnimation();
                                photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                            }

                            // Type "L" with blank doc and date and display true; the same item
                            // object is stored in photoItems and tagged on the clear button.
                            final AddPhotosItem item = new AddPhotosItem("L", uri, temp_fileName, temp_filePath, temp_fileMime, "", "", true);
                            photoItems.add(item);

                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated without a parent; the size is set when the row is added to
                            // photoContainer below.
                            final CardView row = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                            ImageButton clear = (ImageButton) row.findViewById(R.id.btn_clear);
                            ViewUtil.setBackground(clear, new ColorFilterDrawable(this, clear, R.array.image_alphaicon, 0));
                            // The clear handler reads the item back from the tag to flag it. The
                            // row itself is captured by the final local.
                            clear.setTag(item);
                            clear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Mirrors the add path: zero hides the strip and blanks the
                                    // count, over the limit redraws the red warning with a
                                    // vibration, and otherwise shows the plain count.
                                    selectedCount--;

                                    // 이미지가 아무것도 없으면
                                    if (selectedCount == 0) {
                                        StaticObj2.hideImgContainer(scrollContainer);
                                        photoCountView.setText(null);
                                    }
                                    // 이미지가 최대 사진 갯수를 초과했으면
                                    else if (selectedCount > maxCount) {
                                        photoCountView.setText(null);
                                        try {
                                            StaticObj2.makeVibrate(getBaseContext(), 200L);
                                            Animation shake = AnimationUtils.loadAnimation(TimelineAddActivity.this, R.anim.anim_vibrate);
                                            photoCountView.setAnimation(shake);
                                            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));

                                            int start = 0;
                                            int end = start + getString(R.string.img_cnt, selectedCount).length();
                                            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            photoCountView.append(builder);
                                            builder.clearSpans();
                                        } catch (Exception e) {
                                            photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                                        }
                                    }
                                    // 기타 경우인데 적어도 사진이 하나 이상 있다.
                                    else {
                                        photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                                    }

                                    // The item is hidden rather than removed from photoItems, so
                                    // save() and onSaveInstanceState skip it while the list keeps
                                    // its size.
                                    AddPhotosItem item = (AddPhotosItem) v.getTag();
                                    item.setTimelineFileDisplay(false);
                                    photoContainer.removeView(row);
                                }
                            });

                            ImageView imageView = (ImageView) row.findViewById(R.id.iv_add_photos);

                            // 글라이드를 이용한 썸네일 Item
                            Glide
                                    .with(this)
                                    .load(uri)
                                    .placeholder(R.color.alpha)
                                    .error(R.mipmap.ic_broken_image_48)
                                    .thumbnail(0.1f)
                                    .crossFade()
                                    .into(imageView);

                            // Each thumbnail row is 100 dp by 100 dp, converted to pixels, which
                            // is the fixed width the scroll snapping relies on.
                            photoContainer.addView(row, StaticObj2.dpToPx(this, 100.0f), StaticObj2.dpToPx(this, 100.0f));
                        } else {
                            // A gallery entry with an empty path is skipped with a toast and is
                            // not counted.
                            Toast.makeText(this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (requestCode == REQUEST_CAMERA) {
                    // cameraUri is kept in the saved state across recreation and is never cleared.
                    // If it is null when the camera returns, the capture is dropped and the toast
                    // is shown.
                    if (cameraUri != null) {

                        // 이미지 리스트가 보이게
                        StaticObj2.showImgContainer(scrollContainer);

                        // Same counting and warning rules as the gallery branch, except a capture
                        // is always a single item, so the vibration and shake run every time it
                        // goes over the limit.
                        selectedCount++;

                        if (selectedCount > maxCount) {
                            photoCountView.setText(null);
                            try {
                                StaticObj2.makeVibrate(getBaseContext(), 200L);
                                Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_vibrate);
                                photoCountView.setAnimation(shake);
                                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));

                                int start = 0;
                                int end = start + getString(R.string.img_cnt, selectedCount).length();
                                builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                photoCountView.append(builder);
                                builder.clearSpans();
                            } catch (Exception e) {
                                photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                            }
                        } else {
                            photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                        }

                        // Asks the media scanner to index the new capture so it shows up in the
                        // device's media.
                        new MediaScanning(this, cameraUri);

                        // The upload path is taken from the stored file URI. The mime field holds
                        // the JPEG format name, not a MIME type string.
                        final AddPhotosItem item = new AddPhotosItem("L", cameraUri, cameraFileName, cameraUri.getPath(), Bitmap.CompressFormat.JPEG.toString(), "", "", true);

                        photoItems.add(item);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final CardView row = (CardView) inflater.inflate(R.layout.row_add_photos, null);

                        ImageButton clear = (ImageButton) row.findViewById(R.id.btn_clear);
                        ViewUtil.setBackground(clear, new ColorFilterDrawable(this, clear, R.array.image_alphaicon, 0));
                        clear.setTag(item);
                        clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedCount--;

                                // 이미지가 아무것도 없으면
                                if (selectedCount == 0) {
                                    StaticObj2.hideImgContainer(scrollContainer);
                                    photoCountView.setText(null);
                                }
                                // 이미지가 최대 사진 갯수를 초과했으면
                                else if (selectedCount > maxCount) {
                                    photoCountView.setText(null);
                                    try {
                                        StaticObj2.makeVibrate(getBaseContext(), 200L);
                                        Animation shake = AnimationUtils.loadAnimation(TimelineAddActivity.this, R.anim.anim_vibrate);
                                        photoCountView.setAnimation(shake);
                                        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));

                                        int start = 0;
                                        int end = start + getString(R.string.img_cnt, selectedCount).length();
                                        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        photoCountView.append(builder);
                                        builder.clearSpans();
                                    } catch (Exception e) {
                                        photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                                    }
                                }
                                // 기타 경우인데 적어도 사진이 하나 이상 있다.
                                else {
                                    photoCountView.setText(getString(R.string.img_cnt, selectedCount) + getString(R.string.img_per) + getString(R.string.img_cnt, maxCount));
                                }

                                AddPhotosItem item = (AddPhotosItem) v.getTag();
                                item.setTimelineFileDisplay(false);
                                photoContainer.removeView(row);
                            }
                        });

                        ImageView imageView = (ImageView) row.findViewById(R.id.iv_add_photos);

                        // 글라이드를 이용한 썸네일 Item
                        Glide
                                .with(this)
                                .load(cameraUri)
                                .placeholder(R.color.alpha)
                                .thumbnail(0.1f)
                                .error(R.mipmap.ic_broken_image_48)
                                .crossFade()
                                .into(imageView);

                        // Added at the same 100 dp size as gallery rows, so snapping stays aligned
                        // for mixed sources.
                        photoContainer.addView(row, StaticObj2.dpToPx(this, 100.0f), StaticObj2.dpToPx(this, 100.0f));
                    } else {
                        // Reached when no capture URI is stored; shown with the same message as an
                        // empty gallery path.
                        Toast.makeText(this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs the default back handling, then applies the shared slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }


    /**
     * Clicks on the three header buttons arrive here and are told apart by view id; any other id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_btn_close:
                closeGallery();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.ib_btn_photo:
                showPhotoSelector();
                break;
        }
    }


    /**
     * The order matters here: the layout is set, the swipe-back is attached, the views are built,
     * and only then are saved photos replayed into the now existing containers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8 버전 미만에서만 세로 방향 고정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is locked only on API levels below 26 (Android 8.0); on newer versions the
            // orientation is not locked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_timeline_add);

        // 스와이프로 닫기
        Slidr.attach(this, StaticObj2.makeSwipeBack(SlidrPosition.TOP, Color.argb(0x7F, 0x00, 0x00, 0x00), new SlidrListenerAdapter() {
            @Override
            public void onSlideChange(float percent) {
                // Vibrates 35 ms when the slide crosses the point where the truncated percent
                // equals 50; a fast swipe can skip that exact value.
                if ((int) (percent * 100) == 50) {
                    StaticObj2.makeVibrate(getBaseContext(), 35L);
                }
            }

            @Override
            public void onSlideStateChanged(int state) {
                // Also vibrates 35 ms when the slide state value becomes 1.
                if (state == 1) {
                    StaticObj2.makeVibrate(getBaseContext(), 35L);
                }
            }
        }));

        // Builds fresh, empty photo state, so selectedCount starts at 0 before any replay.
        initViews();

        // The camera fields are restored first, so a capture that finishes after recreation still
        // finds its target file.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cameraFileName = savedInstanceState.getString("cameraFileName");
            Intent restored = new Intent();
            restored.putExtra("filePath", savedInstanceState.getStringArray("filePath"));
            restored.putExtra("fileName", savedInstanceState.getStringArray("fileName"));
            restored.putExtra("fileMime", savedInstanceState.getStringArray("fileMime"));
            // Replays the saved, still displayed photos as a gallery result, which rebuilds their
            // rows, items and count. Camera photos come back as file URIs built from their saved
            // paths.
            onActivityResult(REQUEST_GALLERY, RESULT_OK, restored);
        }
    }


    /**
     * Closes any open photo sheet immediately and drops the reference, so a later
     * showPhotoSelector creates a new sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 사진 선택을 위한 Bottom Sheet Dialog 종료
        if (bottomSheet != null) {
            bottomSheet.dismissImmediately();
            bottomSheet = null;
        }
    }


    /**
     * Saves only the photos still displayed, as three parallel string arrays in the same order,
     * which onCreate feeds back through onActivityResult.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putString("cameraFileName", cameraFileName);
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> mimes = new ArrayList<>();
        for (AddPhotosItem item : photoItems) {
            if (item.getTimelineFileDisplay()) {
                paths.add(item.getTimelineFilePath());
                names.add(item.getTimelineFileName());
                mimes.add(item.getTimelineFileMimeType());
            }
        }
        // The arrays are always written, possibly with length 0, so the replay in onCreate never
        // sees them missing.
        outState.putStringArray("filePath", paths.toArray(new String[0]));
        outState.putStringArray("fileName", names.toArray(new String[0]));
        outState.putStringArray("fileMime", mimes.toArray(new String[0]));
    }
}
