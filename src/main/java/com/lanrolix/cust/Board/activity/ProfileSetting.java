/*
 * Lets the user change their nickname and profile photo, and pushes each change to the server, the
 * shared preferences and the timeline screen. onCreate builds the screen and calls initViews, and
 * onClick routes taps to the photo sheet, the nickname dialog, the photo viewer or close. A photo
 * picked from the gallery or taken with the camera arrives in onActivityResult, which places it in
 * selectedPhotos and then calls uploadProfileImage. Each server success writes the new value to
 * preferences and to TimelineFragment's static views, then reloads the timeline through
 * timelineSearch.
 */
package com.lanrolix.cust.Board.activity;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanrolix.R;
import com.lanrolix.StaticObj2;
import com.lanrolix.Util.CLoading;
import com.lanrolix.Util.MediaScanning;
import com.lanrolix.Util.PrefUtil;
import com.lanrolix.cust.Board.fragment.TimelineFragment;
import com.lanrolix.cust.Board.item.AddPhotosItem;
import com.lanrolix.cust.Board.net.Constant;
import com.lanrolix.cust.Board.net.NetListener;
import com.lanrolix.cust.Board.theme.app.BottomSheetDialog;
import com.lanrolix.cust.Board.theme.app.DialogTheme;
import com.lanrolix.cust.Board.theme.app.DialogThemeFragment;
import com.lanrolix.cust.Board.theme.app.SimpleDialogTheme;
import com.lanrolix.cust.Board.theme.app.ThemeManager;
import com.lanrolix.cust.Board.theme.drawable.ColorFilterDrawable;
import com.lanrolix.cust.Board.theme.util.ViewUtil;
import com.lanrolix.cust.Board.theme.widget.ButtonTheme;
import com.lanrolix.cust.Gallery.GalleryActivity;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListenerAdapter;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Uses one click listener for all four views set up in initViews, and onClick tells them apart by
 * view id.
 */
public class ProfileSetting extends AppCompatActivity implements View.OnClickListener {

    ButtonTheme nickNameButton;

    /**
     * Shows the current profile photo. Tapping it opens a full-screen viewer of profileImagePath.
     */
    ImageView profileImageView;
    ImageButton closeButton, photoButton;
    /**
     * Both start as the stored preference values. profileImagePath is replaced by the server path
     * after each successful upload or delete.
     */
    String nickName = "", profileImagePath = "";
    /**
     * Holds the photo-source sheet only while it is shown, so onPause can dismiss it. A new sheet
     * is built on each open.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Set just before the camera is launched and read again in onActivityResult. The camera writes
     * the photo to this file, so the result does not depend on the returned Intent.
     */
    Uri cameraImageUri = null;
    String cameraFileName = null;
    /**
     * The list of photos that uploadProfileImage sends. Every path that fills it first replaces it
     * with a new list, so it never holds more than one item here.
     */
    ArrayList<AddPhotosItem> selectedPhotos;
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    final int cameraRequestCode = 100, galleryRequestCode = 200;

    /**
     * Must run after setContentView, because every findViewById here looks up a view in
     * activity_profile_setting.
     */
    private void initViews() {

        selectedPhotos = new ArrayList<>();
        profileImageView = (ImageView) findViewById(R.id.iv_profile_img);
        nickNameButton = (ButtonTheme) findViewById(R.id.btnNickName);

        // Nickname and photo path come from preferences that earlier server responses wrote. The
        // empty string is the default for a fresh install.
        nickName = PrefUtil.getAppSharedString(this, "CNS_NICK_NAME", "");
        profileImagePath = PrefUtil.getAppSharedString(this, "CNS_PROFILE_IMG_PATH", "");


        nickNameButton.setText(nickName);
        nickNameButton.setOnClickListener(this);


        // Shows the alpha colour while loading and ic_user_default when the load fails.
        // thumbnail(0.1f) first shows a copy at 10% of full size.
        Glide.with(this).load(profileImagePath).placeholder(R.color.alpha).error(R.mipmap.ic_user_default).thumbnail(0.1f).centerCrop().crossFade().into(profileImageView);
        profileImageView.setOnClickListener(this);


        closeButton = (ImageButton) findViewById(R.id.ib_btn_close);
        photoButton = (ImageButton) findViewById(R.id.ib_btn_photo);

        closeButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);


        ViewUtil.setBackground(closeButton,
                new ColorFilterDrawable(this, closeButton,
                        R.array.image_icon, 1));

        ViewUtil.setBackground(photoButton,
                new ColorFilterDrawable(this, photoButton,
                        R.array.image_alphaicon, 0));


    }

    /**
     * Sends the new nickname with a PUT to profile/me/nickname. The final parameter shadows the
     * field, and only the callback uses it.
     */
    private void updateNickName(final String nickName) {

        String apiName = Constant.getServer("v1/") + "profile/me/nickname";
        HashMap<String, String> params = new HashMap<>();
        params.put("nick_name", nickName);

        StaticObj2.onNetHandler().API_PutType(getSupportFragmentManager(), ProfileSetting.this, apiName, null, params, false, new NetListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The confirmation text is built by putting the submitted nickname into the
                // nickname_put_msg format string.
                Toast.makeText(ProfileSetting.this, getString(R.string.nickname_put_msg, nickName), Toast.LENGTH_SHORT).show();

                // Updates the timeline's static nickname view directly, so the change shows there
                // without a reload of that screen.
                TimelineFragment.mTxtMyNickName.setText(nickName);
                nickNameButton.setText(nickName);

                // CNS_USER_TYPE and the static TimelineFragment.userType are both set to "001"
                // once a nickname is saved. The nickName field is not reassigned, and the dialog
                // reads the preference instead.
                PrefUtil.putAppSharedString(ProfileSetting.this, "CNS_NICK_NAME", nickName);
                PrefUtil.putAppSharedString(ProfileSetting.this, "CNS_USER_TYPE", "001");
                TimelineFragment.userType = "001";
                // Reloads the timeline from "0" with the search type and user id it already held,
                // so posts show the new name.
                TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);
            }

            @Override
            public void onFail(String state, String explanation) {
                CLoading.showMessageDialog(getSupportFragmentManager(), ProfileSetting.this, state, explanation);
            }
        });

    }


    /**
     * Sends a DELETE to profile/me/photo with no parameters, then uses the photo path in the
     * response as the new current photo.
     */
    private void deleteProfileImage() {

        String apiName = Constant.getServer("v1/") + "profile/me/photo";
        StaticObj2.onNetHandler().API_DeleteType(getSupportFragmentManager(), ProfileSetting.this,
                apiName, null, null, true, new NetListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        Toast.makeText(ProfileSetting.this, getString(R.string.profile_img_del_msg), Toast.LENGTH_SHORT).show();
                        try {

                            selectedPhotos = new ArrayList<>();
                            String profile_img_path = "";
                            // getJSONObject throws when "items" is missing. The catch then skips
                            // the preference and view updates, so the old photo stays.
                            JSONObject jsonObjItem = jsonObject.getJSONObject("items");
                            // isNull is true both for an explicit null and for a missing key. In
                            // either case the path stays "", which stores and shows an empty
                            // photo.
                            if(!jsonObjItem.isNull("profile_img_path")){
                                profile_img_path = jsonObjItem.get("profile_img_path").toString();
                            }

                            PrefUtil.putAppSharedString(ProfileSetting.this, "CNS_PROFILE_IMG_PATH", profile_img_path);

                            profileImagePath = profile_img_path;
                            Glide.with(ProfileSetting.this).load(profile_img_path).placeholder(R.color.alpha).error(R.mipmap.ic_user_default).thumbnail(0.1f).centerCrop().crossFade().into(profileImageView);
                            // Loads the timeline's small avatar, resized to a 30dp square, with
                            // the timeline's own context so the load is tied to that screen.
                            Glide.with(TimelineFragment.mTimelineContext).load(profile_img_path).override(
                                    StaticObj2.dpToPx(ProfileSetting.this, 30), StaticObj2.dpToPx(ProfileSetting.this, 30))
                                    .error(R.mipmap.ic_user_default).placeholder(R.color.tran).thumbnail(0.1f).centerCrop().crossFade().into(TimelineFragment.mImgMyProfile);

                            TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String state, String explanation) {
                        try {
                            CLoading.showMessageDialog(getSupportFragmentManager(), ProfileSetting.this, state, explanation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts selectedPhotos as the file list to profile/me/photo. It is called only from
     * onActivityResult, after that list has been filled with exactly one item.
     */
    private void uploadProfileImage() {

        String apiName = Constant.getServer("v1/") + "profile/me/photo";

        StaticObj2.onNetHandler().API_PostType(getSupportFragmentManager(), ProfileSetting.this, apiName, null, null, null, selectedPhotos, null, true, new NetListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(ProfileSetting.this, getString(R.string.profile_img_put_msg), Toast.LENGTH_SHORT).show();

                try {

                    //Temp Folder Empty
                    if (StaticObj2.resetExternalStorageMedia(ProfileSetting.this)) {
                        File SndDirectory = null;
                        // The temp folder under the public Pictures directory is deleted only when
                        // resetExternalStorageMedia returns true. It is reset again after the
                        // deletion.
                        SndDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));
                        if (SndDirectory.exists()) {
                            StaticObj2.DeleteDir(SndDirectory.getPath());
                            StaticObj2.resetExternalStorageMedia(ProfileSetting.this);
                        }
                    }


                    // Clears the sent list so a later upload starts from an empty selection.
                    selectedPhotos = new ArrayList<>();
                    String profile_img_path = "";
                    // Reads the response like deleteProfileImage does: "items" must exist, and a
                    // null or missing profile_img_path becomes an empty path.
                    JSONObject jsonObjItem = jsonObject.getJSONObject("items");
                    if(!jsonObjItem.isNull("profile_img_path")){
                        profile_img_path = jsonObjItem.get("profile_img_path").toString();
                    }

                    PrefUtil.putAppSharedString(ProfileSetting.this, "CNS_PROFILE_IMG_PATH", profile_img_path);

                    profileImagePath = profile_img_path;
                    Glide.with(ProfileSetting.this).load(profile_img_path).placeholder(R.color.alpha).error(R.mipmap.ic_user_default).thumbnail(0.1f).centerCrop().crossFade().into(profileImageView);
                    Glide.with(TimelineFragment.mTimelineContext).load(profile_img_path).override(
                            StaticObj2.dpToPx(ProfileSetting.this, 30), StaticObj2.dpToPx(ProfileSetting.this, 30))
                            .error(R.mipmap.ic_user_default).placeholder(R.color.tran).thumbnail(0.1f).centerCrop().crossFade().into(TimelineFragment.mImgMyProfile);

                    TimelineFragment.timelineSearch("0", TimelineFragment.mSearchType, TimelineFragment.mSearchUserId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String state, String explanation) {

                try {

                    // Clears the temp folder on failure too, before the error dialog, so a failed
                    // upload leaves the same folder state as a successful one.
                    if (StaticObj2.resetExternalStorageMedia(ProfileSetting.this)) {
                        File SndDirectory = null;
                        SndDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.temp_folder));
                        if (SndDirectory.exists()) {
                            StaticObj2.DeleteDir(SndDirectory.getPath());
                            StaticObj2.resetExternalStorageMedia(ProfileSetting.this);
                        }
                    }

                    CLoading.showMessageDialog(getSupportFragmentManager(), ProfileSetting.this, state, explanation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds and shows the bottom sheet with camera, gallery and remove-photo choices. Each choice
     * acts only when StaticObj2.duplicateClickCheck() returns false, so quick repeated taps are
     * ignored.
     */
    private void showImageSourceDialog() {

        bottomSheet = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View inflateView = LayoutInflater.from(this).inflate(R.layout.dialog_profile_selector, null);

        ButtonTheme cameraButton = (ButtonTheme) inflateView.findViewById(R.id.sheet_bt_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    // Dismisses the sheet first and starts the chosen action 400 later on the main
                    // thread, after the dismissal has begun.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                // Camera photos go to a folder under the public Pictures
                                // directory, which is created on first use.
                                File SndDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.camera_folder));
                                if (!SndDirectory.exists()) {
                                    SndDirectory.mkdirs();
                                }

                                // The file name is a yyyyMMdd_HHmmss timestamp followed by the
                                // camera_mimetype string. Two captures within the same second
                                // would get the same name.
                                String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                cameraFileName = date + getString(R.string.camera_mimetype);

                                File file = new File(SndDirectory.getPath(), cameraFileName);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraImageUri = Uri.fromFile(file);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                                // Nothing happens when no app can handle ACTION_IMAGE_CAPTURE.
                                // cameraImageUri and cameraFileName are still set.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(intent, cameraRequestCode);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 400);

                }
            }
        });


        ButtonTheme galleryButton = (ButtonTheme) inflateView.findViewById(R.id.sheet_bt_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {

                                int maxFileCnt = 1;
                                // The count preference defaults to 1 when unset. GalleryActivity
                                // is asked for single selection whatever the count, and
                                // onActivityResult reads one file path back.
                                maxFileCnt = PrefUtil.getAppSharedInt(ProfileSetting.this, "CNS_MAX_COMMENT_FILE_CNT", 1);

                                Intent intent = new Intent(ProfileSetting.this, GalleryActivity.class);
                                intent.putExtra("Action", "SINGLE");
                                intent.putExtra("MaxCnt", maxFileCnt);
                                startActivityForResult(intent, galleryRequestCode);
                                overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 400);

                }
            }
        });

        ButtonTheme nullProfileButton = (ButtonTheme) inflateView.findViewById(R.id.sheet_bt_nullprofile);
        nullProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!StaticObj2.duplicateClickCheck()) {
                    bottomSheet.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Removing the photo needs no result screen, so the server delete
                                // is called directly after the delay.
                                deleteProfileImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 400);
                }
            }
        });

        bottomSheet.contentView(inflateView).show();
    }


    /**
     * Ends with the same pop slide animation as the back button and the viewer.
     */
    private void closeScreen() {
        ActivityCompat.finishAfterTransition(this);
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }


    /**
     * Handles only RESULT_OK results. Any exception while building the item or starting the upload
     * is printed and dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                // A gallery result must have data with a non-empty "filePath" extra. The file name
                // and MIME type come from the same Intent.
                if (requestCode == galleryRequestCode && data != null) {
                    String strPath = data.getStringExtra("filePath");
                    String strFileName = data.getStringExtra("fileName");
                    String strFileMime = data.getStringExtra("fileMime");

                    if (!TextUtils.isEmpty(strPath)) {
                        Uri uri = Uri.parse("file://" + strPath);

                        selectedPhotos = new ArrayList<>();
                        AddPhotosItem item = new AddPhotosItem("L", uri,
                                strFileName, strPath, strFileMime, "", "", true);
                        selectedPhotos.add(item);

                        uploadProfileImage();
                    } else {
                        Toast.makeText(this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == cameraRequestCode) {
                    if (cameraImageUri != null) {
                        // Asks the media scanner to index the new photo so it appears in the
                        // gallery.
                        new MediaScanning(ProfileSetting.this, cameraImageUri);

                        selectedPhotos = new ArrayList<>();
                        // The MIME field gets the JPEG compress-format name, matching the
                        // "outputFormat" extra sent to the camera.
                        AddPhotosItem item = new AddPhotosItem("L", cameraImageUri,
                                cameraFileName, cameraImageUri.getPath(), Bitmap.CompressFormat.JPEG.toString(), "", "", true);
                        selectedPhotos.add(item);

                        uploadProfileImage();
                    } else {
                        Toast.makeText(ProfileSetting.this, getString(R.string.capture_null), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
    }

    /**
     * Routes taps by view id. An id not listed here does nothing.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.ib_btn_close) {
            closeScreen();
        } else if (id == R.id.ib_btn_photo) {
            showImageSourceDialog();
        } else if (id == R.id.btnNickName) {
            onNickNameOption();
        } else if (id == R.id.iv_profile_img) {
            // Opens the full-screen viewer with the current path, which is the latest server path
            // after an upload or delete in this session.
            Intent intent = new Intent(ProfileSetting.this, PhotosActivity.class);
            intent.putExtra("imgUrl", profileImagePath);
            startActivity(intent);
            ProfileSetting.this.overridePendingTransition(R.anim.anim_pop_slide_in, R.anim.anim_pop_slide_out);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait only below Android O. On O and later the orientation is left to the
        // manifest or the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.activity_profile_setting);

        // Attaches a swipe-from-top gesture that closes the screen, over a black scrim with alpha
        // 85 of 255, about one third opacity.
        Slidr.attach(this, StaticObj2.makeSwipeBack(SlidrPosition.TOP,
                Color.argb(85, 0, 0, 0), new SlidrListenerAdapter() {
                    @Override
                    public void onSlideStateChanged(int state) {
                        // Vibrates for 35 once when the user starts dragging.
                        if (state == ViewDragHelper.STATE_DRAGGING)
                            StaticObj2.makeVibrate(getBaseContext(), 35);
                    }

                    @Override
                    public void onSlideChange(float percent) {
                        // The slide fraction is truncated to a whole percent, so any value from
                        // 0.50 up to just under 0.51 gives 50. Each change event in that band
                        // vibrates again.
                        int nPercent = (int) (percent * 100);
                        if (nPercent == 50)
                            StaticObj2.makeVibrate(getBaseContext(), 35);
                    }
                }));


        initViews();
    }


    /**
     * Opens the nickname dialog, styled opposite to the app theme. Theme 0 becomes 1 and picks
     * SimpleDialogThemeLight, and any other theme becomes 0 and picks SimpleDialogThemeDark.
     */
    public void onNickNameOption() {

        int currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme == 0) {
            currentTheme = 1;
        } else {
            currentTheme = 0;
        }

        DialogTheme.Builder builder = new SimpleDialogTheme.Builder(currentTheme != 0 ? R.style.SimpleDialogThemeLight : R.style.SimpleDialogThemeDark) {

            EditText nickNameEditText;
            TextSwitcher errorSwitcher, passSwitcher;
            // 0 = valid, 1 = longer than 20 bytes, 2 = invalid characters, 3 = shorter than 4 bytes, 4 = empty
            int errorState = 0;

            // Runs once the dialog is built. It sizes the dialog to full width, fills the field
            // from the stored nickname with the cursor at the end, and then attaches the watcher
            // and the nickname input filter.
            @Override
            protected void onBuildDone(DialogTheme dialogTheme) {

                dialogTheme.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                nickNameEditText = (EditText) dialogTheme.findViewById(R.id.et_nicknname);
                errorSwitcher = (TextSwitcher) dialogTheme.findViewById(R.id.ts_error);
                passSwitcher = (TextSwitcher) dialogTheme.findViewById(R.id.ts_pass);

                String nickName = PrefUtil.getAppSharedString(ProfileSetting.this, "CNS_NICK_NAME", "");

                nickNameEditText.setText(nickName);
                nickNameEditText.setSelection(nickName.length());
                nickNameEditText.addTextChangedListener(textWatcher);
                nickNameEditText.setFilters(new InputFilter[]{StaticObj2.filterNickName});

                // The dialog opens showing the pass message, which matches errorState starting at
                // 0.
                passSwitcher.setText(getString(R.string.nickname_pass));

            }

            private TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (TextUtils.isEmpty(s.toString())) {
                        if (errorState != 4) {
                            errorState = 4;
                            passSwitcher.setText(null);
                            errorSwitcher.setText(getString(R.string.nickname_error_null));
                        }
                    } else {
                        if (StaticObj2.getByte(s.toString()) < 4) {
                            if (errorState != 3) {
                                errorState = 3;
                                passSwitcher.setText(null);
                                errorSwitcher.setText(getString(R.string.nickname_error_4byte));
                            }
                        } else {
                            // Allows only ASCII letters, digits, spaces, Hangul jamo and Hangul
                            // syllables. The + means at least one character must match.
                            if (!Pattern.matches("[a-zA-Z0-9ㄱ-ㅎ가-힣 ]+", s)) {
                                if (errorState != 2) {
                                    errorState = 2;
                                    passSwitcher.setText(null);
                                    errorSwitcher.setText(getString(R.string.nickname_error_null));
                                }
                            } else {
                                // The upper limit is checked after the character check, so an
                                // over-long name with bad characters reports the character error.
                                if (StaticObj2.getByte(s.toString()) > 20) {
                                    if (errorState != 1) {
                                        errorState = 1;
                                        passSwitcher.setText(null);
                                        errorSwitcher.setText(getString(R.string.nickname_error_20byte));
                                    }
                                } else {
                                    if (errorState != 0) {
                                        errorState = 0;
                                        passSwitcher.setText(getString(R.string.nickname_pass));
                                        errorSwitcher.setText(null);
                                    }
                                }
                            }
                        }
                    }

                }
            };


            @Override
            public void onNegativeActionClicked(DialogThemeFragment fragment) {
                super.onNegativeActionClicked(fragment);


            }

            // errorState starts at 0 and only the watcher changes it, so submitting the unedited
            // stored nickname skips revalidation. In any other state, neither the base handler nor
            // the request runs.
            @Override
            public void onPositiveActionClicked(DialogThemeFragment fragment) {

                // only submit a nickname that passed validation
                if (errorState == 0) {
                    super.onPositiveActionClicked(fragment);
                    updateNickName(nickNameEditText.getText().toString());
                }

            }


        };


        // The positive button submits the nickname and the negative button closes the dialog
        // through the base handler, with nothing else done here.
        builder.positiveAction(getString(R.string.nickname_reg))
                .negativeAction(getString(R.string.nickname_next))
                .contentView(R.layout.dialog_nickname);


        DialogThemeFragment fragment = DialogThemeFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }


    /**
     * Dismisses the photo sheet at once when the screen loses focus, so its delayed actions are
     * not left over a hidden sheet. The field is then nulled, and the next open builds a new
     * sheet.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(bottomSheet != null){
            bottomSheet.dismissImmediately();
            bottomSheet = null;
        }
    }

}
