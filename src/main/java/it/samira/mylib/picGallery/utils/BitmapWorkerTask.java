package it.samira.mylib.picGallery.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
	private final Context context;
    public String picPath;
	private final int max_disp_size;

    public BitmapWorkerTask(Context ctx, ImageView imageView, int maxsize) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
    	this.max_disp_size = maxsize;
        this.context = ctx;
    	this.imageViewReference = new WeakReference<ImageView>(imageView);
    	this.picPath = null;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        // picPath stays null until the task actually starts, so cancelPotentialWork sees null for
        // a queued task.
        picPath = params[0];
        return getResizedPic(params[0]); 
    }
    
    private Bitmap getResizedPic(String picPath) {
        if(picPath==null)
            return null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);

        // Calculate inSampleSize
		int max_pic_size = Math.max(options.outWidth, options.outHeight);
		// The integer ratio sets the subsampling. A 3000x2000 file with max_disp_size 1000 gives
		// 3000/1000 = 3; 1999 px gives 1, so images smaller than twice the limit are decoded at
		// full size.
		if(max_pic_size>this.max_disp_size)
			options.inSampleSize = max_pic_size / this.max_disp_size;
		else
			options.inSampleSize = 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(picPath, options);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task never touches the view, even if decoding finished.
        if (isCancelled()) {
            bitmap = null;
        }

        if (this.imageViewReference != null && bitmap != null) {
            final ImageView imageView = this.imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                	if(Build.VERSION.SDK_INT>=12)
                		imageView.animate().alpha(1.0f).setDuration(300).setListener(null);
                	else
                		imageView.setAlpha(255);
            }
        }
    }
    
    /**
     * The running task is found through the AsyncDrawable placed on the view; any other drawable
     * means no task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
       if (imageView != null) {
           final Drawable drawable = imageView.getDrawable();
           if (drawable instanceof AsyncDrawable) {
               final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
               return asyncDrawable.getBitmapWorkerTask();
           }
        }
        return null;
    }
   /**
    * Returns false if the view is already loading this same path, so the caller should not start
    * again. Otherwise it cancels a task for a different path, or one not yet started, and returns
    * true.
    */
   public static boolean cancelPotentialWork(String picPath, ImageView imageView) {
       final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

       if (bitmapWorkerTask != null) {
           final String bitmapData = bitmapWorkerTask.picPath;
           if (bitmapData == null || !bitmapData.equals(picPath)) {
               // Cancel previous task
               bitmapWorkerTask.cancel(true);
           } else {
               // The same work is already in progress
               return false;
           }
       }
       // No task associated with the ImageView, or an existing task was
       // cancelled
       return true;
   }

}
