/*
 * Lets the user set a profile picture on this account page and uploads it when the page is
 * finished. Each button checks a permission, requests it through the parent fragment if it is
 * missing, and then starts the camera or the gallery; onRequestPermissionsResult and
 * onActivityResult dispatch on the request codes. A chosen image goes through doCrop to an
 * external crop app or, failing that, to loadImageWithoutCrop, and both paths end in
 * loadUserPhoto, which stores JPEG bytes in photo and sets isPhotoChanged. The finish button's
 * listener then creates or updates the photo on the server, depending on whether userPhotoDto has
 * an id.
 */
package com.zenvodor.timepasschat.ui.fragment.account;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.DialogUtil;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.ApiResponse;
import com.zenvodor.timepasschat.api.client.AccountApi;
import com.zenvodor.timepasschat.dto.UserPhotoDto;
import com.zenvodor.timepasschat.dto.req.CreateUserPhotoReq;
import com.zenvodor.timepasschat.dto.req.UpdateUserPhotoReq;
import com.zenvodor.timepasschat.helper.AuthHelper;
import com.zenvodor.timepasschat.helper.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AccountPhotoHandler extends BasePageHandlerFragment {
    /**
     * 524288 bytes; getAsByteArray lowers the JPEG quality until the compressed photo is no larger
     * than this.
     */
    private static final int MAX_PHOTO_SIZE_IN_BYTES = 512 * 1024;

    /**
     * Request codes for activity results and permission requests; onActivityResult and
     * onRequestPermissionsResult switch on these values.
     */
    private static final int ACTION_PICK_IMAGE = 1;
    private static final int ACTION_CAMERA_CAPTURE = 2;
    private static final int ACTION_CROP_PICTURE = 3;
    private static final int ACTION_CAMERA_PERMISSION = 4;
    private static final int ACTION_EXTERNAL_STORAGE_PERMISSION = 5;

    /**
     * Image location shared by the steps: createImageFile sets it to a cache file, the gallery or
     * camera result can replace it, and doCrop and loadImageWithoutCrop read it.
     */
    private Uri pictureUri = null;

    /**
     * Compressed JPEG bytes, which callApi uploads only while isPhotoChanged is true; only
     * loadUserPhoto sets that flag.
     */
    private byte[] photo;
    private boolean isPhotoChanged;

    private ImageView actProfilePictureImg;

    /**
     * Starts empty so that a null id means the photo is created rather than updated; it is
     * replaced by the profile's stored photo when there is one.
     */
    private UserPhotoDto userPhotoDto = new UserPhotoDto();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_frg_account_photo, container, false);
    }

    @Override
    public void onViewCreatedInternal(View view, Bundle savedInstanceState) {
        super.onViewCreatedInternal(view, savedInstanceState);
        // The image view is looked up in the hosting activity's layout, not in this fragment's
        // view.
        actProfilePictureImg = (ImageView) getActivity().findViewById(R.id.actProfilePictureImg);
        Button actTakePictureBtn = (Button) view.findViewById(R.id.actTakePictureBtn);
        Button actSelectPictureBtn = (Button) view.findViewById(R.id.actSelectPictureBtn);

        List<UserPhotoDto> userPhotoDtoList = userProfileDto.getUserPhotos();
        // Only the first photo of the profile is shown and later updated.
        if (userPhotoDtoList != null && !userPhotoDtoList.isEmpty()) {
            userPhotoDto = userPhotoDtoList.get(0);
            ImageHelper.loadImage(actProfilePictureImg, userPhotoDto, true);
        }

        actTakePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the preview before a new picture arrives.
                actProfilePictureImg.setImageResource(android.R.color.transparent);
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    getParentFragment().requestPermissions(new String[]{Manifest.permission.CAMERA}, ACTION_CAMERA_PERMISSION);
                } else {
                    takeCameraPicture();
                }
            }
        });

        actSelectPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Only the read permission is checked, but both storage permissions are
                    // requested; the result handler looks only at the first grant in the array.
                    getParentFragment().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, ACTION_EXTERNAL_STORAGE_PERMISSION);
                } else {
                    pickPicture();
                }
            }
        });

        Button previousButton = (Button) view.findViewById(R.id.act3PreviousBtn);
        previousButton.setOnClickListener(new PhotoPageTraverseButtonListener(TraverseButtonType.PREVIOUS));

        Button nextButton = (Button) view.findViewById(R.id.act3NextBtn);
        // This page's forward button uses the FINISH type rather than a next-page step.
        nextButton.setOnClickListener(new PhotoPageTraverseButtonListener(TraverseButtonType.FINISH));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens when the grant array is empty, as when the request is interrupted, or
        // when the first permission is denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case ACTION_CAMERA_PERMISSION:
                    takeCameraPicture();
                    break;

                case ACTION_EXTERNAL_STORAGE_PERMISSION:
                    pickPicture();
                    break;
            }
        }
    }

    private void takeCameraPicture() {
        boolean unsupported = false;
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Asks camera apps that honour this extra to return image data in the result intent.
            takePictureIntent.putExtra("return-data", true);

            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = createImageFile();

                // If no cache file could be made, no output URI is passed, and the
                // ACTION_CAMERA_CAPTURE branch falls back to the URI or thumbnail in the result.
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }

                getParentFragment().startActivityForResult(takePictureIntent, ACTION_CAMERA_CAPTURE);
            } else {
                unsupported = true;
            }
        }
        catch (ActivityNotFoundException anfe) {
            unsupported = true;
        }

        // A missing camera activity and a failed launch both end here with the same toast.
        if (unsupported) {
            String errorMessage = "Whoops - your device doesn't support capturing images!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private File createImageFile() {
        File image = null;
        try {
            File storageDir = getActivity().getExternalCacheDir();
            // createTempFile puts a generated number between prefix and suffix, for example
            // profile123.jpg in the external cache directory; deleteOnExit schedules its removal
            // when the VM exits.
            image = File.createTempFile("profile", ".jpg", storageDir);
            image.deleteOnExit();
            pictureUri = Uri.parse("file:" + image.getAbsolutePath());
        } catch (Exception exception) {
            pictureUri = null;
            image = null;
        }
        return image;
    }

    private void pickPicture() {
        actProfilePictureImg.setImageResource(android.R.color.transparent);
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.setType("image/*");

        // The temp file also sets pictureUri, but a successful pick overwrites it with the URI
        // from the result.
        File photoFile = createImageFile();
        if (photoFile != null) {
            pickImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }

        getParentFragment().startActivityForResult(pickImageIntent, ACTION_PICK_IMAGE);
    }

    @Override
    public boolean validate() {
        // The page never fails validation, so the user can move on without a photo.
        return true;
    }

    /**
     * Left empty: the profile's photo list is replaced only in the listener's onSuccess, after an
     * upload creates a photo.
     */
    @Override
    public void updateUserProfile() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes are ignored; a cancel matters only for cropping, where it falls back
        // to the uncropped image.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_PICK_IMAGE:
                    pictureUri = data.getData();
                    doCrop();
                    break;

                case ACTION_CAMERA_CAPTURE:
                    // Fall back to the returned uri or thumbnail when no output file was prepared
                    if (pictureUri == null && data != null) {
                        pictureUri = data.getData();
                        if (pictureUri == null && data.getExtras() != null) {
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            // insertImage stores the thumbnail bitmap in the media store and
                            // returns its URI as a string, which then feeds the crop step.
                            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "ProfilePicture", null);
                            pictureUri = Uri.parse(path);
                        }
                    }
                    doCrop();
                    break;

                case ACTION_CROP_PICTURE:
                    // The cropped bitmap comes back in the "data" extra because the crop intent
                    // asks for return-data. Without it, or without any result intent, the
                    // uncropped image is used instead.
                    Bundle extras = data == null ? null : data.getExtras();
                    if (extras != null) {
                        Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                        if (bitmap != null) {
                            actProfilePictureImg.setImageBitmap(bitmap);
                            loadUserPhoto(bitmap);
                            break;
                        }
                    }
                    loadImageWithoutCrop();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case ACTION_CROP_PICTURE:
                    loadImageWithoutCrop();
                    break;
            }
        }
    }

    /**
     * Returns false only when no crop app is found, after it has already fallen back to the
     * uncropped image; when a crop app starts, its result arrives later as ACTION_CROP_PICTURE.
     */
    private boolean doCrop() {
        boolean match = true;

        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // Lists every activity that answers the crop action for image types; the count picks one
        // of three paths.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {
            Toast.makeText(getActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
            loadImageWithoutCrop();
            match = false;
        } else {
            intent.setData(pictureUri);

            // Asks for a 1:1 crop scaled to 200 by 200 pixels, with the bitmap returned in the
            // result rather than written out.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);

            intent.putExtra("crop", "true");
            intent.putExtra("return-data", true);

            // A single crop app is launched directly by its explicit component; with several, a
            // dialog lists them.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                getParentFragment().startActivityForResult(i, ACTION_CROP_PICTURE);
            } else {
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();

                    co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(getActivity().getApplicationContext(), cropOptions);

                AlertDialog.Builder cropAppChooserDialog = new AlertDialog.Builder(getActivity());
                cropAppChooserDialog.setTitle("Choose Crop App");
                cropAppChooserDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog index matches cropOptions because the adapter is built over
                        // that same list.
                        getParentFragment().startActivityForResult(cropOptions.get(item).appIntent, ACTION_CROP_PICTURE);
                    }
                });

                // Dismissing the chooser counts as skipping the crop.
                cropAppChooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadImageWithoutCrop();
                    }
                });

                AlertDialog alert = cropAppChooserDialog.create();
                alert.show();
            }
        }

        return match;
    }

    /**
     * Does nothing when pictureUri is null; any exception while reading the image is swallowed,
     * and photo stays as it was.
     */
    private void loadImageWithoutCrop() {
        if (pictureUri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), pictureUri);
                if (bitmap != null) {
                    loadUserPhoto(bitmap);
                    // The bitmap is recycled after compressing, so the preview is loaded again
                    // from the URI rather than from the bitmap.
                    bitmap.recycle();
                    actProfilePictureImg.setImageURI(pictureUri);
                }
            } catch (Exception exception) {
            }
        }
    }

    private void loadUserPhoto(Bitmap bitmap) {
        // Starts at quality 75; a null result, which comes after the size alert, leaves photo and
        // isPhotoChanged untouched.
        byte[] byteArray = getAsByteArray(bitmap, 75);
        if (byteArray != null) {
            photo = byteArray;
            isPhotoChanged = true;
        }
    }

    // Lowers the JPEG quality in steps of 10 until the photo fits the size limit
    private byte[] getAsByteArray(Bitmap bitmap, int quality) {
        byte[] byteArray = null;
        // Example: an image still over the limit is tried at 75, 65, 55, 45, 35, 25 and 15. The
        // next call gets 5, shows the large-photo alert and returns null, and each level of the
        // recursion returns that null.
        if (quality < 10) {
            DialogUtil.alert(getActivity(), R.string.err_title_large_photo, R.string.err_msg_large_photo, android.R.drawable.ic_dialog_alert);
        } else {
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            // Each attempt compresses the full bitmap again from scratch at the given quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteOutStream);
            byteArray = byteOutStream.toByteArray();
            try {
                byteOutStream.close();
            } catch (IOException io) {
                //close silently
            }
            if (byteArray.length > MAX_PHOTO_SIZE_IN_BYTES) {
                byteArray = getAsByteArray(bitmap, quality - 10);
            }
        }
        return byteArray;
    }

    /**
     * Shows each crop app as its icon and name in the chooser dialog, reusing a recycled row view
     * when the list supplies one.
     */
    public class CropOptionAdapter extends ArrayAdapter<CropOption> {
        private ArrayList<CropOption> mOptions;
        private LayoutInflater mInflater;

        public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
            super(context, R.layout.layout_crop_selector, options);

            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.layout_crop_selector, null);

            CropOption item = mOptions.get(position);

            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);

                return convertView;
            }

            return null;
        }
    }

    /**
     * Holds one crop app's label, its icon and an explicit intent copied from the crop request.
     */
    public static class CropOption {
        public CharSequence title;
        public Drawable icon;
        public Intent appIntent;
    }

    /**
     * Uses this handler's page number. callApi uploads a changed photo first; without one it moves
     * on through super.onSuccess(null), which bypasses the override below, so the null response is
     * never read.
     */
    protected class PhotoPageTraverseButtonListener extends TraverseButtonListener<UserPhotoDto> {
        PhotoPageTraverseButtonListener(TraverseButtonType traverseButtonType) {
            super(AccountPhotoHandler.this.getPageNumber(), traverseButtonType);
        }

        @Override
        public void callApi() {
            // Nothing is sent unless loadUserPhoto has stored new bytes.
            if (isPhotoChanged && photo != null) {
                long userProfileId = AuthHelper.getLoggedInUserIdAsLong(getContext());
                RequestBody photoRequestBody = RequestBody.create(MediaType.parse(ImageHelper.CONTENT_TYPE_JPEG), photo);
                // The multipart part is named "photo", with no file name and with the JPEG content
                // type from ImageHelper.
                MultipartBody.Part file = MultipartBody.Part.createFormData("photo", null, photoRequestBody);

                // A stored photo with a non-zero id is updated; a null or zero id means a new
                // photo is created.
                if (userPhotoDto.getUserPhotoId() != null && userPhotoDto.getUserPhotoId() != 0) {
                    UpdateUserPhotoReq updateUserPhotoReq = new UpdateUserPhotoReq();
                    updateUserPhotoReq.setUserProfileId(userProfileId);
                    updateUserPhotoReq.setUserPhotoId(userPhotoDto.getUserPhotoId());

                    Api.build(AccountApi.class).updatePhoto(updateUserPhotoReq, file).enqueue(new ApiCallback<UserPhotoDto>(getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse<UserPhotoDto> response) {
                            // The qualified call reaches the listener's onSuccess; an unqualified
                            // call would invoke the callback's own onSuccess again.
                            PhotoPageTraverseButtonListener.this.onSuccess(response);
                        }
                    }.showProgress());
                } else {
                    CreateUserPhotoReq createUserPhotoReq = new CreateUserPhotoReq();
                    createUserPhotoReq.setUserProfileId(userProfileId);

                    Api.build(AccountApi.class).createPhoto(createUserPhotoReq, file).enqueue(new ApiCallback<UserPhotoDto>(getActivity()) {
                        @Override
                        public void onSuccess(ApiResponse<UserPhotoDto> response) {
                            PhotoPageTraverseButtonListener.this.onSuccess(response);
                        }
                    }.showProgress());
                }
            } else {
                super.onSuccess(null);
            }
        }

        @Override
        public void onSuccess(ApiResponse<UserPhotoDto> response) {
            // After a create, the returned photo becomes userPhotoDto and the profile's only
            // photo, so a later upload updates it; after an update, the existing DTO is kept.
            if (userPhotoDto.getUserPhotoId() == null || userPhotoDto.getUserPhotoId() == 0) {
                userPhotoDto = response.retrofitResponse().body();
                List<UserPhotoDto> userPhotoDtos = new ArrayList<UserPhotoDto>();
                userPhotoDtos.add(userPhotoDto);
                userProfileDto.setUserPhotos(userPhotoDtos);
            }
            // The cache is cleared before the response is handed to the base listener.
            AppUtil.deleteCache(getActivity());
            super.onSuccess(response);
        }
    }
}
