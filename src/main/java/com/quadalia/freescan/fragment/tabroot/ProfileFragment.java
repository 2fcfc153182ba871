/*
 * Shows the signed-in user's profile, read from stored preferences, and lets the user change the
 * display name, user ID and avatar. Edits are held in the headIcon, userName and userID fields,
 * and uploadProfile posts all three together as one cloud update event. The matching finish event,
 * delivered on the main thread while the fragment is started, shows a message for the result code
 * and reloads every view from preferences. A new avatar goes from the chooser dialog to the camera
 * or gallery, then to a square crop, an EXIF orientation fix, 200-pixel scaling and Base64
 * encoding before upload.
 */
package com.quadalia.freescan.fragment.tabroot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.api.bluetooth.ADLog;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.util.BitmapUtil;
import com.quadalia.freescan.util.PicUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.FriendVo;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class ProfileFragment extends FragmentBase {

    private static String TAG = "[ProfileFragment]";
    /**
     * Edge length in pixels of the square avatar that is encoded and uploaded.
     */
    private static final int SIZE_PHOTO = 200;

    private CircleImageView imgHeadIcon;
    private ImageView imgGender;
    private TextView tvSignInName, tvUserId, tvEmail, tvBirthYear, tvHeight, tvWeight;

    private ImageView btnEditName;
    private ImageView btnEditUserID;

    private AlertDialog dialogEditUserName = null;
    private AlertDialog dialogEditUserID = null;

    private PreferenceHelper preferenceHelper;

    /**
     * Pending profile values that uploadProfile sends; updateProfileData resets all three from
     * preferences, so an edit that was never uploaded is dropped on the next refresh.
     */
    private String headIcon;
    private String userName;
    private String userID;

    /**
     * Request codes for the camera and gallery activities; onActivityResult tells the avatar steps
     * apart by these and by the crop library's own request code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1888;
    private static final int REQUEST_PICK_IMAGE = 1889;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI so a camera result can still be handled if the fragment
        // was recreated while the camera activity was in front.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbar(getString(R.string.profile), true);
        initComponent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHeaderBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means the onEventMainThread handlers only
        // receive events while the fragment is started.
        EventBus.getDefault().register(this);

        // Refreshes on every start so the views match preferences after returning from another
        // screen.
        updateProfileData();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses any edit dialog still showing so it is not left attached to a destroyed
        // fragment.
        if (dialogEditUserID != null) {
            dialogEditUserID.dismiss();
            dialogEditUserID = null;
        }

        if (dialogEditUserName != null) {
            dialogEditUserName.dismiss();
            dialogEditUserName = null;
        }
    }

    private void initHeaderBar() {
    }

    private void initComponent(View view) {
        preferenceHelper = PreferenceHelper.getInstance();

        btnEditName = (ImageView) view.findViewById(R.id.profile_edit_name);
        tvEmail = (TextView) view.findViewById(R.id.profile_email);
        btnEditUserID = (ImageView) view.findViewById(R.id.profile_edit_id);
        tvBirthYear = (TextView) view.findViewById(R.id.profile_birth);
        imgGender = (ImageView) view.findViewById(R.id.profile_icon_gender);
        tvHeight = (TextView) view.findViewById(R.id.profile_height);
        tvWeight = (TextView) view.findViewById(R.id.profile_weight);
        tvUserId = (TextView) view.findViewById(R.id.profile_user_id);
        tvSignInName = (TextView) view.findViewById(R.id.profile_name);
        imgHeadIcon = (CircleImageView) view.findViewById(R.id.profile_icon);

        // Listeners are set before the third-party check because setOnClickListener makes a view
        // clickable, and setClickable(false) below must come after it to take effect.
        imgHeadIcon.setOnClickListener(imgHeadIconOnClickListener);
        btnEditName.setOnClickListener(btnEditNameOnClickListener);
        btnEditUserID.setOnClickListener(btnEditUserIdOnClickListener);

        // For third-party logins the name cannot be edited and tapping the avatar does nothing.
        if (preferenceHelper.getIsThirdPartyLogin()){
            btnEditName.setVisibility(View.INVISIBLE);
            imgHeadIcon.setClickable(false);
        }
    }

    private Uri photoUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w(TAG, "onActivityResult " + requestCode + ", " + resultCode);
        Activity activity = getActivity();

        // Cancelled or failed results are ignored; each successful step starts the next one:
        // capture or pick leads to crop, and crop leads to upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // The camera wrote to photoUri, set in startTakePicture, so that URI rather
                    // than the returned intent is the source for cropping.
                    PicUtil.notifyGalleryAddPic(getContext(), photoUri);
                    beginCrop(photoUri);
                    break;
                case REQUEST_PICK_IMAGE:
                    beginCrop(data.getData());
                    break;
                case Crop.REQUEST_CROP:
                    updateProfileImage(Crop.getOutput(data));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startGalleryActivity() {
        // pick photo from gallery
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same cache file, so each new crop replaces the previous one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(getActivity());
    }

    public void updateProfileData() {
        ADLog.d(TAG, "updateProfileData");
        tvBirthYear.setText(preferenceHelper.getBirthday());
        imgGender.setVisibility(View.VISIBLE);
        // Only the exact strings Male and Female show an icon; any other stored gender hides it.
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
        // The ID edit button is shown only while the stored ID is an empty string; once an ID is
        // set it cannot be edited again from here.
        btnEditUserID.setVisibility((userID != null && userID.length() <= 0) ? View.VISIBLE : View.INVISIBLE);

        // Falls back to the default avatar when the stored Base64 string does not decode to a
        // bitmap.
        Bitmap bitmap = BitmapUtil.base64ToBitmap(headIcon);
        if (bitmap != null)
            imgHeadIcon.setImageBitmap(bitmap);
        else
            imgHeadIcon.setImageResource(R.drawable.ic_profile);
    }

    /**
     * Rejects the whole inserted text if any character in it is a surrogate (such as emoji outside
     * the Basic Multilingual Plane) or an other-symbol character; returning null keeps the input
     * unchanged. Typing "ab" passes, but pasting "a☺" inserts nothing because ☺ is an other-symbol
     * character.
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

    private View.OnClickListener btnEditNameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("set_userName");

            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
            View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_edit_text_username, null);
            final EditText input = (EditText) dialogView.findViewById(R.id.input_username);
            input.setText(tvSignInName.getText().toString());
            // Long-click is disabled, which blocks the paste menu on the field.
            input.setLongClickable(false);
            // The symbol filter runs first, then input is capped at 50 characters.
            input.setFilters(new InputFilter[]{
                filter, new InputFilter.LengthFilter(50)
            });

            dialogEditUserName = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_edit_name)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getText().toString();
                        String filterName = name.trim();
                        // A name that is empty after trimming is refused with a message, but the
                        // comparison and upload use the untrimmed text: with "Bob" stored,
                        // entering " Bob " differs and uploads " Bob " with its spaces.
                        if (filterName.length() <= 0) {
                            Toast.makeText(getContext(), getString(R.string.msg_upload_fail), Toast.LENGTH_LONG).show();
                        } else if (!preferenceHelper.getName().equals(name)) {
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
            FlurryAgent.logEvent("set_userId");

            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
            View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_edittext, null);
            final EditText input = (EditText) dialogView.findViewById(R.id.input);
            input.setText(tvUserId.getText().toString());
            input.setLongClickable(false);

            dialogEditUserID = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_edit_user_id)
                    .setView(dialogView)
                    .setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String id = input.getText().toString();
                            // An empty ID closes the dialog with no change; a non-empty one is
                            // staged in userID and needs a second confirmation before upload.
                            if (id != null && id.length() > 0) {
                                userID = id;
                                // Hidden now so it cannot be tapped again while the confirmation
                                // is open; the cancel path shows it again.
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

            FlurryAgent.logEvent("set_avatar");

            // Item order matters: position 0 is take photo and position 1 is choose photo,
            // matching the switch in the item listener below.
            String [] mStrings = new String[2];
            mStrings[0] = getString(R.string.btn_take_photo);
            mStrings[1] = getString(R.string.btn_choose_photo);

            ListView listView = new ListView(getContext());
            listView.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, mStrings));

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setView(listView)
                    .setPositiveButton(R.string.btn_cancel, null);
            final AlertDialog dialog = builder.show();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            startTakePicture();
                            dialog.dismiss();
                            break;

                        case 1:
                            startGalleryActivity();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
    };

    private void showEditUserIdConfirmDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.dialog_user_id_edit_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uploads with the staged userID together with the current name and
                        // avatar.
                        uploadProfile();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnEditUserID.setVisibility(View.VISIBLE);
                        // Cancelling clears the staged ID back to empty, the same value that keeps
                        // the edit button visible.
                        userID = "";
                    }
                });

        alertDialog.show();
    }

    private void startTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent or when PicUtil returns no URI.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Names the photo after the current time in milliseconds so successive captures get
            // different names.
            String imageFileName = Long.toString(System.currentTimeMillis());
            // get photo uri
            photoUri = PicUtil.createPhotoUri(imageFileName);
            if (photoUri != null) {
                // Setting EXTRA_OUTPUT makes the camera save the full photo to photoUri instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                getActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void updateProfileImage(Uri imageUri) {
        if (imageUri != null) {
            Bitmap bitmap = getOrientationAdjustedImage(imageUri);
            if (bitmap == null)
                return;
            // The crop is square, so scaling to 200 by 200 keeps the proportions; a 1080 by 1080
            // crop becomes 200 by 200, encoded as Base64 into headIcon and uploaded.
            Bitmap resizeImage = Bitmap.createScaledBitmap(bitmap, SIZE_PHOTO, SIZE_PHOTO, false);
            headIcon = BitmapUtil.encodeToBase64(resizeImage);
            uploadProfile();
        }
    }

    private Bitmap getOrientationAdjustedImage(Uri imageUri) {
        Bitmap bi = null;
        ExifInterface exif = null;
        try {
            bi = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
            // EXIF is read from the URI's path, which points at the cropped cache file because
            // crop results are written there.
            exif = new ExifInterface(imageUri.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the bitmap or EXIF could not be read, the orientation stays undefined and the image
        // is returned without rotation.
        int orientation = exif == null ? ExifInterface.ORIENTATION_UNDEFINED : exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap rotatedBitmap = null;
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(bi, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(bi, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImage(bi, 270);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            // Normal, undefined and the mirrored or transposed orientations all fall here and keep
            // the image as loaded.
            default:
                rotatedBitmap = bi;
        }
        return rotatedBitmap;
    }

    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // postRotate turns the image clockwise by the given degrees; for 90 and 270 the width and
        // height swap, so a 300 by 200 bitmap becomes 200 by 300, and createBitmap sizes its
        // output to the rotated bounds with filtering on.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void uploadProfile() {
        // Without a network connection the edit is not sent and the staged values stay until the
        // next refresh replaces them.
        if (isNetworkAvailable(true)) {
            FriendVo friendVo = new FriendVo();
            friendVo.setHeadIcon(headIcon);
            friendVo.setUserName(userName);
            friendVo.setUserId(userID);
            friendVo.setToken(freescanManager.getToken());
            // The token goes both on the event and inside the profile object; the cloud side
            // reports back with CloudUpdateProfileFinishEvent.
            EventBus.getDefault().post(new CloudUpdateProfileEvent(freescanManager.getToken(), friendVo));
        }
    }

    public void onEventMainThread(CloudUpdateProfileFinishEvent event) {
        Log.v(TAG, "upload profile rc: " + event.getHttpResponseVo().getRc() + ", msg: " + event.getHttpResponseVo().getMsg());
        // Result codes: 0 is success, -2 is a token error that leads to the logout warning, -15
        // means the user ID is already taken, and -1 and all other codes show the generic sync
        // error.
        if (event.getHttpResponseVo().getRc() == 0) {
            Toast.makeText(getActivity(), R.string.rsp_sync_completed, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -1) {
            Toast.makeText(getActivity(), R.string.rsp_cloud_sync_error, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -2) {
            showTokenErrorLogoutWarning();
        } else if (event.getHttpResponseVo().getRc() == -15) {
            Toast.makeText(getActivity(), R.string.rsp_user_id_occupy, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.rsp_cloud_sync_error, Toast.LENGTH_LONG).show();
        }
        // Reloads from preferences whatever the outcome, so a failed edit is replaced by the
        // stored values and the ID edit button reappears only if the stored ID is still empty.
        updateProfileData();
    }

    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        Log.d(TAG, "FreeScanBTInitCompleteEvent ");
        // Refreshes once Bluetooth setup reports it has finished, in case profile preferences
        // changed during it.
        updateProfileData();
    }

}
