/*
 * The fragment's calls run in order. newInstance stores the path in the arguments, onCreate reads
 * it back, and onCreateView inflates the page and wires the tap. onActivityCreated then chooses
 * the loader. A file on the device is decoded by a BitmapWorkerTask, and anything else goes to
 * Picasso.
 */
package it.samira.mylib.picGallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.samira.mylib.R;
import it.samira.mylib.picGallery.utils.AsyncDrawable;
import it.samira.mylib.picGallery.utils.BitmapWorkerTask;
import it.samira.mylib.protocol.SamiraDataSource;

import java.io.File;

/**
 * One page of the picture gallery: shows the picture at picPath, a file path or an image URL.
 * A URL whose image the app stored is shown from its local copy, any other from the network.
 * A tap on the picture shows the gallery's buttons again.
 */
public class PictureGalleryFragment extends Fragment {
	private static final String PIC_PATH = "picPath";

	private String picPath;
	private ImageView imageView;

	public static PictureGalleryFragment newInstance(String picPath, int position) {
		PictureGalleryFragment f = new PictureGalleryFragment();
		Bundle args = new Bundle();
		args.putString(PIC_PATH, picPath);
		// Arguments survive the fragment being recreated, which is why onCreate reads picPath from
		// them rather than from a field.
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picPath = getArguments() != null ? getArguments().getString(PIC_PATH) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picgallery_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.gallery_imageView);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (getActivity() instanceof PictureGalleryActivity)
					((PictureGalleryActivity) getActivity()).showCancelButton();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (picPath == null)
			return;
		String localPath = picPath;
		// Only http and https values are mapped to a stored copy; every other value is treated as
		// a file path.
		if (picPath.startsWith("http://") || picPath.startsWith("https://"))
			localPath = SamiraDataSource.getImagePath(getActivity(), picPath);
		// When there is no stored copy, or the file is missing, picPath is handed to Picasso as it
		// stands.
		if (localPath != null && new File(localPath).exists()) {
			// When this returns false, no task is started and the view keeps what it shows.
			if (BitmapWorkerTask.cancelPotentialWork(localPath, imageView)) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The screen's longer side goes to the task, for example 1920 on a 1080x1920
				// display.
				BitmapWorkerTask task = new BitmapWorkerTask(getActivity(), imageView, Math.max(dm.widthPixels, dm.heightPixels));
				// The placeholder is set before execute, so a later load on this view can find
				// this task through its weak reference.
				imageView.setImageDrawable(new AsyncDrawable(getResources(), null, task));
				task.execute(localPath);
			}
		} else {
			Picasso.with(getActivity()).load(picPath).into(imageView);
		}
	}
}
