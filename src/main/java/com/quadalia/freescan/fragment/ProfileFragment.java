/*
 * Shows and edits the signed-in user's profile: birth year, gender icon, height, weight, email,
 * name, user id and a head-icon picture, all read from PreferenceHelper. Name and id come from
 * text dialogs. A new picture comes from the camera or a gallery pick, then goes through a crop
 * step. Each change is sent by posting a CloudUpdateProfileEvent on the default EventBus. The
 * matching finish event arrives in onEventMainThread, which shows a result toast and reloads the
 * views from preferences. The fragment listens on the bus only between onStart and onStop, and the
 * pending camera file Uri survives recreation through the saved-instance bundle.
 */
package com.quadalia.freescan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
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
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.event.FreeScanBTInitCompleteEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileEvent;
import com.quadalia.freescan.event.cloud.CloudUpdateProfileFinishEvent;
import com.quadalia.freescan.util.BitmapUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.vo.FriendVo;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileFragment extends FragmentBase {
    private static String TAG = "[ProfileFragment]";
    /**
     * Request codes told apart in onActivityResult; both the camera and the gallery route lead to
     * a crop request, whose result carries the final bitmap.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1888;
    private static final int REQUEST_CROP_IMAGE = 1889;
    /**
     * Pixel edge asked of the crop activity as outputX and outputY, and also the target diagonal
     * used by resize when no crop activity exists.
     */
    private static final int SIZE_PHOTO = 200;
    private static final int REQUEST_PHOTO_WITH_GALLERY = 1887;
    private TextView tvSignInName, tvEmail,
                     tvBirthYear, tvBirthYearTitle,
                     tvHeight, tvHeightTitle,
                     tvWeight, tvWeightTitle,
                     imgGenderTitle,
                    tvUserId, tvUserIdTitle;
    private ImageView btnEditName, imgHeadIcon, imgGender, btnEditUserID;
    /**
     * Set by createImageFile before the camera starts and read when the capture result arrives; it
     * is saved in the bundle because the fragment can be recreated while the camera app is in
     * front.
     */
    private Uri tempPhotoUri;
    private PreferenceHelper preferenceHelper;
    /**
     * The current pair holds the name and id last read from preferences, and the user pair holds
     * the values to upload; refreshProfileData resets both pairs, and an offline upload writes the
     * current pair back. headIcon holds the picture as a Base64 string.
     */
    private String currentUserName, currentUserID, userName, userID, headIcon;
    private boolean isUserNameChange = false;
    /**
     * Kept as fields so onDestroy can dismiss an edit dialog that is still showing.
     */
    private AlertDialog dialogEditUserName = null, dialogEditUserID = null;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file Uri; without it, tempPhotoUri would be null when the capture
        // result reaches a recreated fragment.
        if (savedInstanceState != null)
            tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tempPhotoUri", tempPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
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
        // Registering here lets the onEventMainThread methods receive bus events; posts made while
        // the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        refreshProfileData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open edit dialog so it is not left showing after the fragment is
        // destroyed.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ADLog.d("Debug", "Result OK" + resultCode);
        Activity activity = getActivity();
        // Only successful results are handled, so a cancelled pick, capture or crop leaves the
        // profile as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                // A gallery pick returns the content Uri of the chosen image in the result intent.
                case REQUEST_PHOTO_WITH_GALLERY:
                    performCrop(data.getData());
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    // The camera wrote to the file named by EXTRA_OUTPUT, so the picture is taken
                    // from tempPhotoUri rather than from the intent, after the media scanner is
                    // told about the new file.
                    notifyGalleryAddPic();
                    performCrop(tempPhotoUri);
                    break;
                case REQUEST_CROP_IMAGE:
                    // The crop request set return-data, so the cropped bitmap comes back inline
                    // under the "data" extra.
                    Bundle extras = data.getExtras();
                    Bitmap thePic = extras.getParcelable("data");
                    updateProfileImage(thePic);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initHeaderBar() {
        headerBar.resetHeaderItems();
        headerBar.setTitle(getResources().getString(R.string.profile));
        headerBar.addBackButton(getActivity());
    }

    private void initComponent(View view) {
        // Name and id are read once here for the edit checks; refreshProfileData reads them again
        // on every refresh.
        preferenceHelper = PreferenceHelper.getInstance();
        currentUserName = preferenceHelper.getName();
        currentUserID = preferenceHelper.getUserId();

        btnEditName = (ImageView) view.findViewById(R.id.profile_edit_name);
        tvEmail = (TextView) view.findViewById(R.id.profile_email);
        btnEditUserID = (ImageView) view.findViewById(R.id.profile_edit_id);

        /******** Profile detial info  *********/
        tvBirthYear = (TextView) view.findViewById(R.id.profile_birth);
        tvBirthYearTitle = (TextView) view.findViewById(R.id.profile_birth_title);
        tvBirthYearTitle.setText(getResources().getString(R.string.birth));

        imgGender = (ImageView) view.findViewById(R.id.profile_icon_gender);
        imgGenderTitle = (TextView) view.findViewById(R.id.profile_icon_gender_title);
        imgGenderTitle.setText(getResources().getString(R.string.gender));

        tvHeight = (TextView) view.findViewById(R.id.profile_height);
        tvHeightTitle = (TextView) view.findViewById(R.id.profile_height_title);
        tvHeightTitle.setText(getResources().getString(R.string.height));

        tvWeight = (TextView) view.findViewById(R.id.profile_weight);
        tvWeightTitle = (TextView) view.findViewById(R.id.profile_weight_title);
        tvWeightTitle.setText(getResources().getString(R.string.weight));


        /*********** profile header ************/
        /** user id **/
        tvUserId = (TextView) view.findViewById(R.id.profile_user_id);
        tvUserIdTitle = (TextView) view.findViewById(R.id.profile_user_id_title);
        tvUserIdTitle.setText(getResources().getString(R.string.profile_user_id));

        tvSignInName = (TextView) view.findViewById(R.id.profile_name);

        imgHeadIcon = (ImageView) view.findViewById(R.id.profile_icon);
        // A tap opens a list dialog in which position 0 starts the camera and position 1 the
        // gallery; the button labelled cancel has no listener and only closes the dialog.
        imgHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               final  String[] mStrings = {"Take Photo", "Choose a photo from gallery" };

                ListView listView = new ListView(getContext());
                listView.setAdapter(new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1, mStrings));

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getContext()).setView(listView).setPositiveButton(R.string.cancel,
                                (DialogInterface.OnClickListener) null);
                final AlertDialog dialog = builder.show();


                // The listener is set after show() so that the dialog it dismisses already exists.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                dispatchTakePictureIntent();
                                dialog.dismiss();
                                break;
                            case 1:
                                openImageIntent();
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });


            }
        });

        btnEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_text_username, null);
                // The input starts with the name as shown. Long-press is turned off, and two
                // filters apply: the symbol filter below and a 50-character cap.
                final EditText input = (EditText) dialog.findViewById(R.id.input_username);
                input.setText(tvSignInName.getText().toString());
                input.setLongClickable(false);
                input.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});

                dialogEditUserName = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.edit_name)
                        .setView(dialog)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String name=input.getText().toString();
                                String filterName = name.trim();
                                // Uploads only when the text is not blank after trimming and
                                // differs from the stored name, but the untrimmed text is what
                                // gets sent; for example, "   " does nothing, while " Ann " is
                                // uploaded with its spaces.
                                if(filterName.length()>0 && !currentUserName.equals(name)) {
                                    userName=name;
                                    uploadProfile();
                                }

                            }
                        })
                        .show();
            }
        });

        btnEditUserID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
                final EditText input = (EditText) dialog.findViewById(R.id.input);
                // The id dialog has no input filters or length cap.
                input.setText(tvUserId.getText().toString());
                input.setLongClickable(false);

                dialogEditUserID = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.edit_user_id)
                        .setView(dialog)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String id = input.getText().toString();
                                // A non-empty id hides the edit button at once and uploads; an
                                // empty entry leaves the button visible.
                                if(id!=null && id.length()>0) {
                                    userID=id;
                                    btnEditUserID.setVisibility(View.INVISIBLE);
                                    uploadProfile();
                                }
                                else{
                                    btnEditUserID.setVisibility(View.VISIBLE);
                                }

                            }
                        })
                        .show();
            }
        });

        // Third-party logins cannot edit the name or change the picture; the id button is not
        // affected here.
        if (preferenceHelper.getIsThirdPartyLogin()) {
            btnEditName.setVisibility(View.INVISIBLE);
            imgHeadIcon.setClickable(false);
        }
    }

    /**
     * Reloads every field from preferences and resets both the current and the pending name and
     * id. It is called on start, after an upload finishes, after an offline upload attempt, and
     * when Bluetooth setup completes.
     */
    public void refreshProfileData() {
        ADLog.d(TAG, "setProfileData");
        tvBirthYear.setText(preferenceHelper.getBirthday());
        ADLog.d(TAG, preferenceHelper.getGender());
        imgGender.setVisibility(View.VISIBLE);
        // Only the exact strings "Male" and "Female" choose an icon; any other value hides the
        // gender icon.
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
        currentUserID =preferenceHelper.getUserId();
        currentUserName = preferenceHelper.getName();
        userID = preferenceHelper.getUserId();
        userName = preferenceHelper.getName();

        headIcon = preferenceHelper.getHeadIcon();
        tvSignInName.setText(userName);
        tvUserId.setText(userID);

        // The edit-id button is visible only when the stored id is an empty string; a null or
        // non-empty id hides it.
        btnEditUserID.setVisibility((userID!=null && userID.length()<= 0)? View.VISIBLE:View.INVISIBLE);


        // A head icon that does not decode to a bitmap falls back to the default profile drawable.
        Bitmap bitmap = BitmapUtil.base64ToBitmap(headIcon);
        if (bitmap != null) {
            imgHeadIcon.setImageBitmap(bitmap);
        } else {
            imgHeadIcon.setImageResource(R.drawable.ic_profile);
        }
        // Repeats the third-party check because a refresh can run after initComponent.
        imgHeadIcon.setClickable(!preferenceHelper.getIsThirdPartyLogin());
    }

    private void openImageIntent() {

        Intent galleryPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryPictureIntent.setType("image/*");
        ADLog.d("Debug", "BEFORE START ACTIVITY");
        // Started through the activity rather than the fragment, so the result goes to the
        // activity's onActivityResult with this request code.
        getActivity().startActivityForResult(galleryPictureIntent, REQUEST_PHOTO_WITH_GALLERY);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also sets tempPhotoUri. An IOException is swallowed, leaving
                // photoFile null, so the camera is not launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Passes a camera-facing hint alongside the output file.
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // The full-size image is written to this file instead of being returned in the
                // result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // Started through the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The public Pictures directory is used so the saved photo can appear in the gallery once
        // scanned.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        tempPhotoUri = Uri.fromFile(image);
        return image;
    }

    private void notifyGalleryAddPic() {
        // Asks the media scanner to index the captured file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, tempPhotoUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Rejects an edit as a whole by returning "" when any inserted character is a surrogate or an
     * other-symbol; returning null keeps the edit unchanged. For example, pasting "Hi" followed by
     * an emoji inserts nothing, since the emoji's surrogate pair fails the check.
     */
    final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

    private void updateProfileImage(Bitmap thePic) {
        // A null bitmap, such as a load that failed in the fallback path, is ignored.
        if (thePic != null) {
            imgHeadIcon.setImageBitmap(thePic);
            headIcon = BitmapUtil.encodeToBase64(thePic);
            // The Base64 icon is stored in preferences before uploading, because uploadProfile
            // reads the icon from preferences rather than from headIcon.
            preferenceHelper.setHeadIcon(BitmapUtil.encodeToBase64(thePic));
            uploadProfile();
        }
    }

    private void performCrop(Uri picUri) {
        // take user to the cropping app
        try {
            // Asks for a square 1:1 crop scaled to SIZE_PHOTO by SIZE_PHOTO; when no activity
            // handles this action, the catch branch takes over.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", SIZE_PHOTO);
            cropIntent.putExtra("outputY", SIZE_PHOTO);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {

            // Fallback path: loads the full image, scales it so its diagonal equals SIZE_PHOTO,
            // and applies it; if loading fails, null passes through and nothing changes.
            Bitmap bitmap2 = getBitmapFromUri(picUri);
            Bitmap takenPhotoResizeBitmap = bitmap2 == null ? null : resize(bitmap2, SIZE_PHOTO);
            updateProfileImage(takenPhotoResizeBitmap);

        }
    }

    private void uploadProfile() {
        // Offline, pending edits are dropped: the stored name and id are written back from the
        // current pair and the views are reloaded.
        if (!isNetworkAvailable(true)) {
            Log.d(TAG, "without network in download status");
            preferenceHelper.setUserId(currentUserID);
            preferenceHelper.setName(currentUserName);
            refreshProfileData();
        }
        else {
            // The profile sent carries the head icon from preferences, the pending name and id,
            // and the host activity's token, which is also passed to the event.
            FriendVo friendVo = new FriendVo();
            friendVo.setHeadIcon(preferenceHelper.getHeadIcon());
            friendVo.setUserName(userName);
            friendVo.setUserId(userID);
            // Casts the host to HomeActivity, so the fragment must be hosted by that activity.
            friendVo.setToken(((HomeActivity) getActivity()).getToken());
            EventBus.getDefault().post(new CloudUpdateProfileEvent(((HomeActivity) getActivity()).getToken(), friendVo));
        }
    }

    // Scales the bitmap so that its diagonal becomes the given size, keeping the aspect ratio
    private Bitmap resize(Bitmap bitmap, int size) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Example: 400 by 300 with size 200 gives tScale 1.333 and tFScale 1.667, so nw is 160 and
        // nh is 120. Both scale factors come out as 0.4, which is size divided by the original
        // diagonal of 500.
        double tScale = width * 1.0 / height;
        double tFScale = Math.sqrt(tScale * tScale + 1);

        double nw = size * (tScale / tFScale);
        double nh = size * (1 / tFScale);

        float scaleWidth = (float) (nw / width);
        float scaleHeight = (float) (nh / height);
        Matrix matrix = new Matrix();
        ADLog.d(TAG, "scaleW == " + scaleWidth + " scaleH == " + scaleHeight);
        matrix.postScale(scaleWidth, scaleHeight);


        // Applies the scale over the whole source bitmap with filtering turned on.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private Bitmap getBitmapFromUri(Uri uri) {

        Bitmap bitmap = null;
        try {
            // Any failure while opening or decoding the image is logged, and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;


    }

    public void onEventMainThread(CloudUpdateProfileFinishEvent event) {
        Log.v(TAG, "upload profile rc: " + event.getHttpResponseVo().getRc() + ", msg: "+ event.getHttpResponseVo().getMsg());
        // Result code 0 means success, -2 brings up the token-error logout warning, -15 means the
        // id is already taken, and -1 or any other code shows the generic failure toast.
        if (event.getHttpResponseVo().getRc() == 0) {
            Toast.makeText(getActivity(),R.string.syncing_completed_, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -1) {
            Toast.makeText(getActivity(),R.string.update_fail, Toast.LENGTH_LONG).show();
        } else if (event.getHttpResponseVo().getRc() == -2) {
            showTokenErrorLogoutWarning();
        } else if (event.getHttpResponseVo().getRc() == -15) {
            Toast.makeText(getActivity(),R.string.user_id_is_used, Toast.LENGTH_LONG).show();
        } else{
            Toast.makeText(getActivity(),R.string.update_fail, Toast.LENGTH_LONG).show();
        }

        // Reloads from preferences whatever the outcome, so on failure the views return to the
        // stored values.
        refreshProfileData();

    }

    public void onEventMainThread(FreeScanBTInitCompleteEvent event) {
        // Bluetooth connected.
        Log.d(TAG, "FreeScanBTInitCompleteEvent ");
        // Reloads the profile views once the Bluetooth setup event arrives.
        refreshProfileData();

    }


}
