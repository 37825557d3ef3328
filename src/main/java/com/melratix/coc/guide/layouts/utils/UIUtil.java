/*
 * Static helpers that dismiss dialogs without crashing when their activity is gone, swap a
 * progress view with a content view, and share a bitmap through the system chooser. Sharing runs
 * through LoadSharingTask: its constructor shows a progress dialog on the caller's thread,
 * doInBackground calls loadShare, and onPostExecute closes the dialog through the guarded
 * dismissProgressDialog.
 */
package com.melratix.coc.guide.layouts.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.melratix.coc.guide.R;
import com.melratix.coc.guide.common.Keys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UIUtil {

    /**
     * Unwraps the dialog's context with getBaseContext and skips dismissal when that activity is
     * finishing or, on API 17+, destroyed; a context that is not an Activity is dismissed
     * directly. The cast needs the context to be a ContextWrapper.
     */
    public static void dismissProgressDialog(Dialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            Context context = ((ContextWrapper) progressDialog.getContext())
                    .getBaseContext();
            if (context instanceof Activity) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // check isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(progressDialog);
                    }
                } else if (!((Activity) context).isFinishing()) {
                    dismissWithExceptionHandling(progressDialog);
                }
            } else {
                dismissWithExceptionHandling(progressDialog);
            }
        }
    }

    /**
     * Swallows every Exception thrown by dismiss, so a dialog whose window is already gone fails
     * quietly.
     */
    public static void dismissWithExceptionHandling(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // Do nothing.
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * A ProgressDialog argument selects this more specific overload; the checks match the Dialog
     * version.
     */
    public static void dismissProgressDialog(ProgressDialog pDialog) {
        if (pDialog != null && pDialog.isShowing()) {
            Context context = ((ContextWrapper) pDialog.getContext())
                    .getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(pDialog);
                    }
                } else if (!((Activity) context).isFinishing()) {
                    dismissWithExceptionHandling(pDialog);
                }
            } else {
                dismissWithExceptionHandling(pDialog);
            }
        }

    }

    public static void dismissWithExceptionHandling(ProgressDialog pDialog) {
        try {
            pDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // Do nothing.
        } catch (Exception e) {
            // Do nothing.
        }
    }


    /**
     * true hides barView and shows conView, false does the reverse; a null Boolean fails on
     * unboxing.
     */
    public static void setUIOk(Boolean isOk, View barView, View conView) {
        if (isOk) {
            barView.setVisibility(View.GONE);
            conView.setVisibility(View.VISIBLE);
        } else {
            barView.setVisibility(View.VISIBLE);
            conView.setVisibility(View.GONE);
        }
    }

    /**
     * On API 11+ the task runs on THREAD_POOL_EXECUTOR instead of the serial default executor, so
     * it does not wait behind other AsyncTasks. Call this from the UI thread, because the task's
     * constructor shows a ProgressDialog.
     */
    public static void sharing(Context ctx, Bitmap bm, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadSharingTask(ctx, bm, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadSharingTask(ctx, bm, name).execute();
        }

    }

    /**
     * Runs on the background thread. With no bitmap it decodes the launcher icon; an
     * OutOfMemoryError there aborts quietly, and any other failure is reported and leaves image
     * null, which ends the method.
     */
    private static void loadShare(Context ctx, Bitmap bm, String name) {
        try {
            Bitmap image = null;
            if (bm == null) {
                try {
                    image = BitmapFactory.decodeResource(ctx.getResources(),
                            R.mipmap.ic_launcher);
                } catch (OutOfMemoryError error) {
                    return;
                } catch (Exception e) {
                    Keys.reportCrash("LOAD SHARE: " + e.toString());

                }
            } else {
                image = bm;
            }
            if (image == null)
                return;
            String path = null;
            try {
                // Tries the MediaStore first; an exception leaves path null, which sends the code
                // to the cache fallback.
                path = MediaStore.Images.Media.insertImage(
                        ctx.getContentResolver(), image, "Nur", null);
            } catch (Exception ex) {

            }
            if (path == null) {
                // Fall back to a copy in the app cache
                try {
                    // Writes a full-quality PNG to cache/images/image.png, replacing the file from
                    // any earlier share. An IOException is reported and path stays null.
                    File path2 = new File(ctx.getCacheDir(), "images");
                    path2.mkdirs();
                    FileOutputStream stream = new FileOutputStream(path2
                            + "/image.png");
                    image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();

                    File imagePath = new File(path2, "image.png");
                    path = imagePath.getPath();
                } catch (IOException e1) {
                    Keys.reportCrash("LOAD SHARE: " + e1.toString());
                }

            }

            // The chooser starts only if Keys.getUriFromPath yields a Uri, so a failed save ends
            // without sharing.
            Uri pathUri = Keys.getUriFromPath(ctx, path);
            if (pathUri != null) {
                String appName = ctx.getString(R.string.app_name);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Grants read access so the app the user picks can open the shared image Uri.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setType("image/*");
                String shareBody = appName + ": " + name;
                shareBody += "\nFrom app https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
                shareBody += "\nFrom developer https://play.google.com/store/apps/developer?id=" + "ExampleDeveloper";
                sharingIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + name);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                ctx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        } catch (OutOfMemoryError error) {

        } catch (Exception e) {
            // Any other failure in the whole share path is reported rather than thrown, and an
            // OutOfMemoryError is dropped silently.
            Keys.reportCrash("LOAD SHARE: " + e.toString());

        }

    }

    /**
     * Holds the context, bitmap and name for loadShare; the String parameters passed to execute
     * are ignored.
     */
    private static class LoadSharingTask extends AsyncTask<String, Void, Boolean> {
        Context ctx;
        String name;
        Bitmap bitmap;
        final ProgressDialog progressDialog;


        public LoadSharingTask(Context ctx, Bitmap bm, String name) {
            this.ctx = ctx;
            bitmap = bm;
            this.name = name;
            // The dialog is indeterminate and already visible here, so the show() in onPreExecute
            // acts on a dialog that is already showing.
            progressDialog = ProgressDialog.show(this.ctx, "Loading sharing", "Please wait..", true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... data) {
            loadShare(ctx, bitmap, name);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Dismisses through the guarded helper so that a finished or destroyed activity does
            // not crash.
            UIUtil.dismissProgressDialog(progressDialog);

        }
    }


}
