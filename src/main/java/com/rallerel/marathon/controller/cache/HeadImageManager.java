/*
 * Drives the choice of a profile picture. A bottom-anchored dialog or popup offers camera, gallery
 * or cancel. Either source first creates a temp JPEG in the activity's external cache, then
 * launches its intent from the fragment. The fragment must pass its results to onActivityResult
 * here: a gallery or camera result starts a square 300×300 crop, and the cropped bitmap is written
 * to the temp file before the fragment, cast to OnHeadImageManagerFinish, is notified. imageFile,
 * imageFilePath and imageFileUri carry state between these steps, so one instance must handle the
 * whole sequence.
 */
package com.rallerel.marathon.controller.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wisdom_china.masaike.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadImageManager {
    /**
     * Request codes used both by the launch methods and by the dispatch in onActivityResult; the
     * three values must stay distinct for that dispatch to pick the right step.
     */
    public static int
            Intent_Flag_From_Gallery = 110,
            Intent_Flag_From_Camera = 111,
            Intent_Flag_From_Crop = 112;

    /**
     * Prefix and suffix for File.createTempFile, which puts a generated unique part between them,
     * giving a name like IMG_community<digits>.jpg.
     */
    private static final String
            imageName = "IMG_community",
            imageSuffix = ".jpg";

    private PopupWindow popupWindow;

    /**
     * Source handed to the crop intent: the gallery's content URI, or a file URI of imageFile
     * after a camera capture.
     */
    private Uri imageFileUri;
    /**
     * Created on first need and then reused by every later capture and crop save; it is also the
     * camera's output target.
     */
    private File imageFile;

    private Activity activity;
    private Fragment fragment;

    /**
     * Absolute path of imageFile, set in createImageFile; the crop result is written to this path.
     */
    private String imageFilePath;

    /**
     * Leaves fragment and activity null; the dialogs' buttons and showPopupWindow use them, so
     * those need the fragment constructor.
     */
    public HeadImageManager() {
    }

    /**
     * The activity is read once, here, so the fragment should already be attached; getActivity
     * returns null otherwise.
     */
    public HeadImageManager(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    /**
     * Takes no result code, so the caller decides which results reach this method.
     */
    public void onActivityResult(int requestCode, Intent intent) {
        if (requestCode == Intent_Flag_From_Gallery) {
            imageFileUri = intent.getData();
            startCropPicture();
        } else if (requestCode == Intent_Flag_From_Camera) {
            // The camera wrote its picture into imageFile through EXTRA_OUTPUT, so the file itself
            // becomes the crop source and the result intent's data is not read.
            imageFileUri = Uri.fromFile(imageFile);
            startCropPicture();
        } else if (requestCode == Intent_Flag_From_Crop) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Because the crop request sets return-data to true, the cropped bitmap comes back
                // in the extras under "data".
                Bitmap thePic = extras.getParcelable("data");

                try {
                    // Overwrites the temp file with the cropped image at JPEG quality 100,
                    // replacing any full camera picture stored there before.
                    FileOutputStream outputStream = new FileOutputStream(imageFilePath);
                    assert thePic != null;
                    thePic.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    // The fragment must implement OnHeadImageManagerFinish; otherwise this cast
                    // throws ClassCastException, which neither catch handles.
                    OnHeadImageManagerFinish headImageManagerFinish = (OnHeadImageManagerFinish) fragment;
                    headImageManagerFinish.onHeadImgFinish();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns a dialog that is already showing. Camera and gallery dismiss it after launching
     * their intent, while Cancel or a touch outside dismisses it with nothing started.
     */
    public Dialog showAvatarDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.AppDialog);
        dialog.setContentView(R.layout.avatar_dialog);

        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AvatarDialog);

        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraCapture();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryIntent();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Offers the same choices as showAvatarDialog through a popup built from the same layout: full
     * width, content height, anchored to the bottom of the activity's decor view. The popup is
     * focusable and outside-touchable and has a background drawable set, so a touch outside it
     * closes it.
     */
    public void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.avatar_dialog, null);
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setAnimationStyle(R.style.AvatarDialog);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        assert layout != null;
        layout.findViewById(R.id.take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraCapture();
                popupWindow.dismiss();
            }
        });

        layout.findViewById(R.id.choose_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGalleryIntent();
                popupWindow.dismiss();
            }
        });

        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Creates the temp file before picking even though the gallery does not write to it, because
     * that sets imageFilePath, which the crop result is later saved to.
     */
    private void startGalleryIntent() {
        if (createFileOnSDCard()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, Intent_Flag_From_Gallery);
        }
    }

    private void startCameraCapture() {
        // If the file cannot be created, the no-storage dialog has already been shown and no
        // intent is launched.
        if (createFileOnSDCard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            fragment.startActivityForResult(intent, Intent_Flag_From_Camera);
        }
    }

    /**
     * Asks for a 1:1 crop scaled to 300×300 pixels, returned inline as a bitmap rather than
     * written to a URI, with face detection off. The result returns under Intent_Flag_From_Crop.
     */
    private void startCropPicture() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageFileUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        fragment.startActivityForResult(intent, Intent_Flag_From_Crop);
    }

    /**
     * Returns true when imageFile already exists or was just created. It returns false after an
     * IOException, once the storage dialog has been shown. Only the first successful call creates
     * a file.
     */
    protected boolean createFileOnSDCard() {
        if (imageFile == null) {
            try {
                imageFile = createImageFile();
                return true;
            } catch (IOException e) {
                showNoSDDialog();
            }
            return false;
        }
        return true;
    }

    /**
     * Tells the user that external storage is unavailable. The message has a single confirm
     * button, and a touch outside also closes it.
     */
    private void showNoSDDialog() {
        final Dialog dialog = new Dialog(activity, R.style.AppDialog);
        dialog.setContentView(R.layout.alert_dialog);

        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.AlertDialogAnimation);

        dialog.setCanceledOnTouchOutside(true);

        TextView contentView = (TextView) dialog.findViewById(R.id.contentView);
        contentView.setText("存储卡不可用，请检查您是否插好外部存储卡");


        dialog.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private File createImageFile() throws IOException {
        // getExternalCacheDir can return null when external storage is unavailable; createTempFile
        // then falls back to the default temporary-file directory.
        File storageDir = activity.getExternalCacheDir();
        File imageFile = File.createTempFile(imageName, imageSuffix, storageDir);
        imageFilePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Returns null until a camera or gallery launch has created the file.
     */
    public File getmImageFile() {
        return imageFile;
    }

    /**
     * Implemented by the fragment and called only after the cropped JPEG has been written to
     * imageFilePath.
     */
    public interface OnHeadImageManagerFinish {
        public void onHeadImgFinish() throws FileNotFoundException;
    }
}
