/*
 * Loads a photo whose path arrives in the "imgPath" extra, scales it to about 80% of the screen,
 * and stacks a frame, a logo strip and a greeting banner on it in a new bitmap shown in an
 * ImageView. calculateInSampleSize picks a power-of-two subsampling factor for the decode, and
 * createScaledBitmap then sets the exact size. The save button passes the finished bitmap to
 * ImageUtils.SaveImage. The other methods close the screen or, through the menu, stop the poller
 * and kill the process.
 */
package it.samira.mylib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import it.samira.mylib.R;
import it.samira.mylib.util.ImageUtils;
import it.samira.mylib.util.LanguageTools;
import it.samira.mylib.util.PollerRepeatingManager;
import it.samira.mylib.view.DrawView;

public class AImageEdit extends Activity{

    /**
     * wRelated is the width for the height-fit branch and hRelated the height for the width-fit
     * branch.
     */
    int wRelated=0, hRelated, imgH=0, imgW;
    private ImageView mImageView;
    DrawView myDrawView;
    String mCurrentPhotoPath;
    Context mContext;
    /**
     * resultBitmap is kept as a field so the save click handler can reach the composite.
     */
    Bitmap corniceBitmap, loghiBitmap,salutiBitmap, resultBitmap;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanguageTools.setLanguage(getApplicationContext());
        setContentView(R.layout.image_edit_layout);


        mCurrentPhotoPath=this.getIntent().getExtras().getString("imgPath");
    	ImageView jpgView = (ImageView)findViewById(R.id.load_imm);

            if(mCurrentPhotoPath!=null && !mCurrentPhotoPath.isEmpty()){
            	// Drops the first five characters, so a path like "file:/sdcard/a.jpg" becomes
            	// "/sdcard/a.jpg".
            	String myJpgPath = mCurrentPhotoPath.substring(5);
            

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(myJpgPath, options);

                // Calculate inSampleSize
                Display display = this.getWindowManager().getDefaultDisplay();

                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                // screenHeight is overwritten with the 80% target height; on a 1080x1920 screen
                // the targets become 864 by 1536.
                int targetWidth = screenWidth*80/100;
                screenHeight = screenHeight*80/100;

                options.inSampleSize = calculateInSampleSize(options, targetWidth, screenHeight );

                // Read the dimensions again with inSampleSize set
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(myJpgPath, options);
                
                // Only the ratio of these two values is used below, so the subsampling does not
                // change the result.
                int width = options.outWidth;
                int height = options.outHeight; 
            
                
                // The width the photo would have at the target height: a 2000x4000 photo gives
                // 1536*2000/4000 = 768, which is under 1080 and so takes the height-fit branch.
                wRelated = (screenHeight*width)/height;
                Bitmap bitmap;

                // The comparison uses the full screen width, while the other branch scales to 80%
                // of it.
                if(wRelated<screenWidth)
                {
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(myJpgPath, options);
                    bitmap = Bitmap.createScaledBitmap(bitmap, wRelated, screenHeight, true);
                }
                else
                {
	                options.inJustDecodeBounds = false;
	                // Scales to the target width while keeping the aspect ratio: a 4000x3000 photo
	                // gives wRelated 2048, so it lands here with hRelated = 864*3000/4000 = 648.
	                hRelated = (targetWidth*height)/width;
	                bitmap = BitmapFactory.decodeFile(myJpgPath, options);
	                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, hRelated, true);
   
                }

                corniceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.cornice);
                // The frame is stretched to the exact size of the scaled photo.
                corniceBitmap = Bitmap.createScaledBitmap(corniceBitmap,  bitmap.getWidth(), bitmap.getHeight(), true);
                int wLoghi = bitmap.getWidth()/3;
                // The logo takes a third of the photo width at a 750:480 width-to-height ratio and
                // is then shrunk to 70%: width 864 gives 288x184, then 201x128.
                int hLoghi = (wLoghi*480)/750;
                
                wLoghi = (wLoghi*70)/100;
                hLoghi = (hLoghi*70)/100;
                
                loghiBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.loghi);
                loghiBitmap = Bitmap.createScaledBitmap(loghiBitmap,  wLoghi, hLoghi, true);
                
                int wSaluti = bitmap.getWidth()/2;
                // The banner takes half the photo width at an 85:450 height ratio: width 864 gives
                // 432x81.
                int hSaluti = (wSaluti*85)/450;
                salutiBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.saluti);
                salutiBitmap = Bitmap.createScaledBitmap(salutiBitmap,  wSaluti, hSaluti, true);
                
                // The result matches the frame size, which is also the scaled photo size.
                resultBitmap = Bitmap.createBitmap(corniceBitmap.getWidth(), corniceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(resultBitmap);

                // Later draws land on top, so the order is photo, then frame, then logo, then
                // banner.
                c.drawBitmap(bitmap, 0, 0, null);
                Paint p = new Paint();

                c.drawBitmap(corniceBitmap, 0, 0, p);
                
                // The logo is right-aligned with a 5% margin and sits 4 px from the top: at width
                // 864, x = 864 - 43 - 201 = 620.
                c.drawBitmap(loghiBitmap, resultBitmap.getWidth()-((resultBitmap.getWidth()*5)/100)-wLoghi, 4, p);
                
                // The banner is centred horizontally and placed 5 px above the bottom edge: at
                // width 864, x = 432 - 216 = 216.
                c.drawBitmap(salutiBitmap, (resultBitmap.getWidth()/2)-(wSaluti/2), resultBitmap.getHeight()-hSaluti-5, p);
                
                jpgView.setImageBitmap(resultBitmap);


                Button button1 = (Button)findViewById(R.id.button1);
                button1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves the composite, not the original photo.
                        ImageUtils.SaveImage(resultBitmap,AImageEdit.this);
                    }


                });
            }
    }	
	public void doExit(View v) {

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.exit) {
			finish();
			PollerRepeatingManager.stopRepeatingLocationPoller();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LanguageTools.setLanguage(getApplicationContext());

	}

    // dimensiona limmagine
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts at 1, so images already within the requested size are decoded at full resolution.
        int inSampleSize = 1;

        // Example: a 4000x6000 image against 864x1536 has halves 2000 and 3000, both larger, so
        // the factor doubles to 2; at 2, 3000/2 = 1500 is no longer above 1536, so 2 is returned.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubles only while both halved dimensions stay above the request, so the decoded
                // image is never smaller than the target in either direction.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
	/**
	 * Behaves the same as doExit; both just finish the screen.
	 */
	public void doClose(View v) {

		finish();
	}
}
