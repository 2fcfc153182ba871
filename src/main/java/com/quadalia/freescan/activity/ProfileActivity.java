/*
 * Shows the signed-in user's profile as read from PreferenceHelper, and lets the user change the
 * display name, set a user ID while none is stored, and replace the head icon. Each edit lands in
 * the userName, userID or headIcon field. uploadProfile then sends all three, with the token, as a
 * CloudUpdateProfileEvent posted on EventBus. The reply arrives as CloudUpdateProfileFinishEvent,
 * which shows a toast and reloads the screen from preferences. A new head icon comes from the
 * camera or the gallery, is cropped square, has its EXIF rotation undone, is scaled to 200x200 and
 * is stored as Base64.
 */
package com.quadalia.freescan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.SystemData;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.cloud.CloudIsCloudSyncEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.util.BitmapUtil;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PicUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.FriendVo;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileActivity extends BaseActivity {

    private static String TAG = "[ProfileFragment]";

    /**
     * Edge length in pixels of the square bitmap that updateProfileImage scales the cropped photo
     * to before Base64 encoding.
     */
    private static final int SIZE_PHOTO = 200;
    /**
     * The two request codes are distinct, so onActivityResult's switch can tell a camera result
     * from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1888;
    private static final int REQUEST_PICK_IMAGE = 1889;

    /**
     * A "file:" URI string for the file the camera writes into. It is set by createImageFile, read
     * back in onActivityResult and saved in onSaveInstanceState, so the capture result can still
     * find its file if the activity is recreated while the camera is open.
     */
    private String mCurrentPhotoPath;
    /**
     * These are the values uploadProfile sends. Every updateProfileData call overwrites them from
     * preferences, so an edit lives here only until the next refresh.
     */
    private String userID, userName, headIcon;

    private ImageView btnEditName, btnEditUserID;
    private ImageView imgGender;
    private CircleImageView imgHeadIcon;
    private TextView tvSignInName, tvUserId, tvEmail, tvBirthYear, tvWeight, tvHeight;

    private PreferenceHelper preferenceHelper;
    /**
     * Kept as fields so onDestroy can dismiss any dialog still showing.
     */
    private AlertDialog dialogEditUserName = null, dialogEditUserID = null;
    /**
     * FileProvider content URI handed to the camera as EXTRA_OUTPUT; it points at the same file as
     * mCurrentPhotoPath.
     */
    private Uri photoUri;
    /**
     * Rejects a whole insertion if any of its characters is a surrogate or an OTHER_SYMBOL.
     * Returning "" drops the inserted text, and returning null keeps it unchanged. For example,
     * pasting letters mixed with one such symbol inserts none of them.
     */
    final InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo path before anything can deliver a camera result that needs
        // it.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fragment_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.profile), true);

        initComponent();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from another screen shows the current stored profile.
        updateProfileData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps an open dialog from outliving the activity window.
        if (dialogEditUserID != null) {
            dialogEditUserID.dismiss();
            dialogEditUserID = null;
        }

        if (dialogEditUserName != null) {
            dialogEditUserName.dismiss();
            dialogEditUserName = null;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult " + requestCode + ", " + resultCode);

        // Only successful results are handled by the switch; a cancelled camera, pick or crop
        // falls through to the else-if.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // The camera wrote into the file made by createImageFile. Its file: URI is
                    // used both to register the photo with the gallery and as the crop source.
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    PicUtil.notifyGalleryAddPic(this, imageUri);
                    beginCrop(imageUri);

                    break;
                case REQUEST_PICK_IMAGE:
                    // The gallery returns the chosen image's URI in the result intent.
                    beginCrop(data.getData());
                    break;
                case Crop.REQUEST_CROP:
                    // Crop writes to the cache file chosen in beginCrop, and Crop.getOutput yields
                    // that URI.
                    updateProfileImage(Crop.getOutput(data));
                    break;
            }
        } else if (requestCode == 16061) {
            // returned from the app settings screen
            onTakePicture(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // camera permission request
        if (requestCode == 5) {
            // Retries the capture without the rationale dialog once the permission has been
            // granted.
            onTakePicture(false);
        }
    }

    /**
     * Starts the camera only when the inherited checkAppCameraPermission reports that the
     * permission is available; the flag is passed through to it unchanged.
     */
    private void onTakePicture(boolean isShowRequestPermissionRationaleDialog) {
        if (checkAppCameraPermission(isShowRequestPermissionRationaleDialog)) {
            startTakePicture();
        }
    }

    private void initComponent() {
        preferenceHelper = PreferenceHelper.getInstance();

        btnEditName = (ImageView) findViewById(R.id.profile_edit_name);
        tvEmail = (TextView) findViewById(R.id.profile_email);
        btnEditUserID = (ImageView) findViewById(R.id.profile_edit_id);
        tvBirthYear = (TextView) findViewById(R.id.profile_birth);
        imgGender = (ImageView) findViewById(R.id.profile_icon_gender);
        tvHeight = (TextView) findViewById(R.id.profile_height);
        tvWeight = (TextView) findViewById(R.id.profile_weight);
        tvUserId = (TextView) findViewById(R.id.profile_user_id);
        tvSignInName = (TextView) findViewById(R.id.profile_name);
        imgHeadIcon = (CircleImageView) findViewById(R.id.profile_icon);

        imgHeadIcon.setOnClickListener(imgHeadIconOnClickListener);
        btnEditName.setOnClickListener(btnEditNameOnClickListener);
        btnEditUserID.setOnClickListener(btnEditUserIdOnClickListener);

        // For third-party logins, the name can't be edited and the avatar isn't clickable. The
        // user ID button is not affected here.
        if (preferenceHelper.getIsThirdPartyLogin()) {
            btnEditName.setVisibility(View.INVISIBLE);
            imgHeadIcon.setClickable(false);
        }
    }

    private void startGalleryActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, replacing the
        // previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare keeps the crop 1:1, so the later 200x200 scale does not distort the face.
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Pushes stored preferences into the views and reloads the three editable fields, which
     * discards any edit not yet reflected in preferences.
     */
    public void updateProfileData() {
        ADLog.d(TAG, "updateProfileData");

        tvBirthYear.setText(preferenceHelper.getBirthday());
        imgGender.setVisibility(View.VISIBLE);
        // Only the exact strings "Male" and "Female" show an icon; any other value hides it.
        if (preferenceHelper.getGender().equals("Male")) {
            imgGender.setBackgroundResource(R.drawable.ic_male);
        } else if (preferenceHelper.getGender().equals("Female")) {
            imgGender.setBackgroundResource(R.drawable.ic_female);
        } else {
            imgGender.setVisibility(View.INVISIBLE);
        }
        tvHeight.setText(preferenceHelper.getHeightWithUnit());
        tvWeight.setText(preferenceHelper.getWeightWithUnit());
        tvEmail.setText(preferenceHelper.getEmail());

        userID = preferenceHelper.getUserId();
        userName = preferenceHelper.getName();
        headIcon = preferenceHelper.getHeadIcon();

        tvSignInName.setText(userName);
        tvUserId.setText(userID);
        // The ID edit button shows only when the stored ID is non-null and empty. For example, ""
        // gives VISIBLE, while "abc" and null give INVISIBLE, so an ID cannot be changed here once
        // set.
        btnEditUserID.setVisibility(userID != null && userID.length() <= 0 ? View.VISIBLE : View.INVISIBLE);

        // If the stored Base64 head icon does not decode to a bitmap, the default profile drawable
        // is shown.
        Bitmap bitmap = BitmapUtil.base64ToBitmap(headIcon);
        if (bitmap != null) {
            imgHeadIcon.setImageBitmap(bitmap);
        } else {
            imgHeadIcon.setImageResource(R.drawable.ic_profile);
        }
    }

    /**
     * setCancelable(false) forces a choice. OK uploads the ID already placed in userID, and Cancel
     * clears userID and shows the edit button again.
     */
    private void showEditUserIdConfirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileActivity.this, R.style.DialogStyle)
                .setMessage(R.string.dialog_user_id_edit_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadProfile();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnEditUserID.setVisibility(View.VISIBLE);
                        userID = "";
                    }
                });
        alertDialog.show();
    }

    /**
     * Listener
     */

    private View.OnClickListener btnEditNameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View dialog = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.dialog_edit_text_username, null);
            final EditText input = (EditText) dialog.findViewById(R.id.input_username);
            input.setText(tvSignInName.getText().toString());//把原本的內容設定給Edittext
            input.setLongClickable(false);
            // Combines the symbol filter with a 50-character limit.
            input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});

            dialogEditUserName = new AlertDialog.Builder(ProfileActivity.this, R.style.DialogStyle)
                    .setTitle(R.string.dialog_edit_name)
                    .setView(dialog)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = input.getText().toString();
                            // The trimmed copy is used only for the empty check; the untrimmed
                            // name is compared and uploaded. For example, "  " triggers the toast,
                            // while " Bob" is uploaded with its leading space.
                            String filterName = name.trim();
                            if (filterName.length() <= 0) {
                                Toast.makeText(ProfileActivity.this, getString(R.string.msg_enter_username), Toast.LENGTH_LONG).show();
                            } else if (!preferenceHelper.getName().equals(name)){
                                userName = name;
                                uploadProfile();
                            }
                        }
                    }).show();
        }
    };

    private View.OnClickListener btnEditUserIdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View dialog = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.dialog_edittext, null);
            final EditText input = (EditText) dialog.findViewById(R.id.input);
            input.setText(tvUserId.getText().toString());//把原本的內容設定給Edittext
            input.setLongClickable(false);

            dialogEditUserID = new AlertDialog.Builder(ProfileActivity.this, R.style.DialogStyle)
                    .setTitle(R.string.dialog_edit_user_id)
                    .setView(dialog)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String id = input.getText().toString();
                            // Empty input does nothing. Otherwise the ID is held in userID and the
                            // button stays hidden until the confirm dialog is answered.
                            if (id != null && id.length() > 0) {
                                userID = id;
                                btnEditUserID.setVisibility(View.INVISIBLE);
                                showEditUserIdConfirmDialog();
                            }
                        }
                    }).show();
        }
    };

    private View.OnClickListener imgHeadIconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Positions 0 and 1 in this array match the two cases in the item click switch below.
            final String[] mStrings = new String[]{getString(R.string.btn_take_photo), getString(R.string.btn_choose_photo)};
            ListView listView = new ListView(ProfileActivity.this);
            listView.setAdapter(new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_list_item_1, mStrings));

            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, R.style.DialogStyle)
                    .setView(listView)
                    .setPositiveButton(R.string.btn_cancel, null);

            // The shown dialog is captured so the item click can dismiss it after acting.
            final AlertDialog dialog = builder.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            // True lets a rationale dialog appear on this user-initiated attempt;
                            // retries from the permission callback and from the settings screen
                            // pass false.
                            onTakePicture(true);
                            break;
                        case 1:
                            startGalleryActivity();
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }
    };

    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            // Save a file: path
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A null return makes startTakePicture skip launching the camera.
            image = null;
        }
        return image;
    }

    private void startTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, otherwise getUriForFile fails.
            photoUri = photoFile != null ? FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile) : null;
            if (photoUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void updateProfileImage(Uri imageUri) {
        if (imageUri != null) {
            Bitmap image = getOrientationAdjustedImage(imageUri);
            // A bitmap that could not be loaded ends the update silently, without uploading.
            if (image == null)
                return;
            // Filtering is off, so scaling uses no smoothing. The crop is square, so for example a
            // 600x600 crop shrinks evenly to 200x200.
            Bitmap bitmap = Bitmap.createScaledBitmap(image, SIZE_PHOTO, SIZE_PHOTO, false);
            // The new icon replaces headIcon; the current userName and userID are sent along with
            // it.
            headIcon = BitmapUtil.encodeToBase64(bitmap);
            uploadProfile();
        }
    }

    private Bitmap getOrientationAdjustedImage(Uri imageUri) {
        Bitmap bitmap = null;
        Bitmap image = null;
        ExifInterface exif = null;
        try {
            // If either call throws, image or exif stays null. EXIF is read from the URI's path,
            // which suits file URIs such as the crop output.
            image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            exif = new ExifInterface(imageUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing EXIF reader or tag yields 0, which falls to the default branch and returns the
        // image unrotated.
        int orientation = exif == null ? 0 : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImage(image, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImage(image, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImage(image, 270);
                break;
            default:
                bitmap = image;
                break;
        }
        return bitmap;
    }

    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The matrix rotates the full bitmap, and filter=true smooths it. For 90 or 270 degrees
        // the dimensions swap, so 300x200 becomes 200x300.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void uploadProfile() {
        // Nothing is sent while no network is available.
        if (NetworkStatusUtil.isNetworkAvailable(this, true)) {
            FriendVo friendVo = new FriendVo();
            friendVo.setHeadIcon(headIcon);
            friendVo.setUserName(userName);
            friendVo.setUserId(userID);
            friendVo.setToken(FreescanManager.getInstance(this).getToken());

            // The token travels both inside the FriendVo and on the event itself.
            EventBus.getDefault().post(new CloudUpdateProfileEvent(FreescanManager.getInstance(this).getToken(), friendVo));
        }
    }

    /**
     * Maps the server rc to a message: 0 succeeded, -2 triggers the token-error logout warning,
     * -15 means the ID is taken, and -1 or any other value shows the generic sync error. The
     * screen is then always reloaded from preferences.
     */
    public void onEventMainThread(CloudUpdateProfileFinishEvent event) {
        Log.v(TAG, "upload profile rc: " + event.getHttpResponseVo().getRc() + ", msg: " + event.getHttpResponseVo().getMsg());
        if (event.getHttpResponseVo().getRc() == 0) {
            Toast.makeText(this, R.string.rsp_sync_completed, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -1) {
            /**
             * Unknown error.
             */
            Toast.makeText(this, R.string.rsp_cloud_sync_error, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -2) {
            /**
             * Token error.
             */
            showTokenErrorLogoutWarning();
        } else if (event.getHttpResponseVo().getRc() == -15) {
            /**
             * The ID has occupied.
             */
            Toast.makeText(this, R.string.rsp_user_id_occupy, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.rsp_cloud_sync_error, Toast.LENGTH_LONG).show();
        }
        updateProfileData();
    }

    public void onEventMainThread(CloudIsCloudSyncEvent event) {
        // The progress dialog stays up while any of the three sync flags is set and is dismissed
        // once all are clear.
        if (SystemData.IsRecordSync || SystemData.getIsCloudSync() || SystemData.isDataPolicySync) {
            showSyncProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        Log.d(TAG, "FreeScanBTInitCompleteEvent ");
        // Reloads the profile once Bluetooth initialisation reports completion.
        updateProfileData();
    }
}
