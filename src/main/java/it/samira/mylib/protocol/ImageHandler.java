/*
 * Fetches images over HTTP into app-private directories named with a TMP_ prefix, and records each
 * file's URL, path, MIME type and Last-Modified value through ListHelper. addImageToLoad fills a
 * shared concurrent queue. downloadImages then starts three Scavenger threads that drain it, and
 * blocks the caller until each has finished, polling every 100 ms. Requests send If-Modified-Since
 * from the stored record, so the server can skip unchanged images. fetchTarImages separately
 * downloads a tar archive of thumbnails on its own thread, unpacks it and records every file.
 */
package it.samira.mylib.protocol;

import android.content.Context;
import android.net.Uri;
import android.content.ContextWrapper;
import android.util.Log;

import it.samira.mylib.bean.ImmagineDB;
import it.samira.mylib.control.Profile;
import it.samira.mylib.util.SLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

public class ImageHandler {
	ContextWrapper contextWrapper;
	/**
	 * Recreated on every downloadImages call.
	 */
	private Scavenger[] threadFetch;
	private final static int NUM_THREAD_FETCH_IMAGE = 3;
	private final static String TMP_PREFIX = "TMP_";
	private final static String MEDIA = "media";
	/**
	 * Shared by all Scavenger threads; poll hands each item to exactly one thread.
	 */
	ConcurrentLinkedQueue<QueueItem> immaginiDaScaricare = new ConcurrentLinkedQueue<QueueItem>();
    List<QueueItem> immaginiDaSpostare  = new ArrayList<QueueItem>();

	class Scavenger extends Thread {
		/**
		 * volatile so the waiting loop in downloadImages sees it set when run ends.
		 */
		protected volatile boolean chiuso = false;
	
		public Scavenger() {
		}
	
		public void run() {
			try {
				QueueItem imm;
				// The thread ends as soon as the queue is empty; items added after that wait for
				// the next downloadImages call.
				while( (imm = immaginiDaScaricare.poll())!=null) {
					String sURL = imm.sURL;
					InputStream ruIn = null;
					FileOutputStream fileout = null;
					File dirt = contextWrapper.getDir(TMP_PREFIX+imm.dir, 0);
					// The file name comes from the URL hash, so the same URL always maps to the
					// same file and a newer download overwrites it.
					File newfile = new File(dirt, getImageName(sURL));
					// Only spaces are escaped for the request; the unescaped URL stays the lookup
					// and record key.
					String urlPulita = sURL.replaceAll(" ", "%20");
					HttpGet get = new HttpGet(urlPulita);
					ImmagineDB immdb = ListHelper.getImmagineDB(sURL, contextWrapper.getApplicationContext());
					// A stored date turns this into a conditional request, so the server can
					// answer 304 for an unchanged image.
					if(immdb!=null) {
						if(immdb.dtMod!=null)
							get.addHeader("If-Modified-Since", immdb.dtMod);
					}
					HttpClient http = new DefaultHttpClient();
					// An exception here reaches the outer handler, which ends this thread's loop;
					// the other threads keep draining the queue.
					HttpResponse response = http.execute(get);
					// Only a 200 answer is an image: a 304 or an error status keeps the existing file
					// and record untouched.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
						try {
							ruIn = new BufferedInputStream(response.getEntity().getContent(), 8192);
							fileout = new FileOutputStream(newfile);
							int count;
							byte[] buf = new byte[2048];
							while((count = ruIn.read(buf))>0) {
								fileout.write(buf, 0, count);
							}
							if(fileout!=null)
								fileout.close();
							Header lastMod = response.getFirstHeader("Last-Modified");
							// A fresh record is built, so when the answer has no Last-Modified
							// header the record carries no dtMod.
							immdb = new ImmagineDB();
							if(lastMod!=null) {
								immdb.dtMod = lastMod.getValue();
							}
							immdb.mimeType = response.getEntity().getContentType().getValue();
							immdb.url = sURL;
							immdb.path = newfile.getAbsolutePath();
							ListHelper.createOrUpdate(immdb, contextWrapper.getApplicationContext());
							Log.d("IMGLOAD", "Image fetched "+sURL);
						}
						catch( OutOfMemoryError e) {
							Log.e("IMGLOAD", "OOM - Image not fetched "+sURL);
						}
						catch( Exception e) {
							Log.e("IMGLOAD", "Image not fetched "+sURL);
						}
						finally {
							if(ruIn!=null)
								ruIn.close();
						}
					}
				}
			} catch (Exception e) {
				Log.e("IMGLOAD", e.getMessage(), e);
			}
			Log.d("IMGLOAD", "Thread fetch immagini - fine");
			chiuso = true;
		}
	}

	public ImageHandler(Context context) {
		contextWrapper = new ContextWrapper(context);
	}
	
	public void gestisciErrore() {
		Log.i("IMGLOAD", "Errore: cancello le immagini che stavo scaricando");
	}
	
	/**
	 * Blocks the calling thread by polling until every Scavenger has run out of work.
	 */
	public void downloadImages() {
		threadFetch = new Scavenger[NUM_THREAD_FETCH_IMAGE];
		for(int i=0; i<threadFetch.length; i++) {
			threadFetch[i] = new Scavenger();
			threadFetch[i].start();
		}		

		boolean nonterminati;
		// Any unfinished thread sets nonterminati, and the loop sleeps 100 ms before checking all
		// threads again.
		do {
			nonterminati = false;
			try {
				for(int i=0; i<threadFetch.length; i++) {
					if(!threadFetch[i].chiuso) {
						nonterminati = true;
						break;
					}
				}
			}
			catch(Exception e) {
				Log.e("IMGLOAD", "Eccezione waitend", e);
				break;
			}
			if(nonterminati) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("IMGLOAD", "Eccezione attesa", e);
				}
			}
		} while(nonterminati);
	}

	/**
	 * Gives the same path a Scavenger writes for this folder and URL, without checking that the
	 * file exists.
	 */
	public static File getImageFile(Context ctx, String folder, String sURL) {
		return new File(ctx.getDir(TMP_PREFIX+folder, 0), getImageName(sURL));
	}
	
	public void addImageToLoad(String sURL, String dir) {
    	if((!sURL.startsWith("http://"))) {
    		String server;
			Uri su = Uri.parse(Profile.getServerURL());
			server = su.getScheme()+"://"+su.getEncodedAuthority();
	    	if(!sURL.startsWith("/"))
	    		sURL = server+"/"+sURL;
	    	else
	    		sURL = server+sURL;
    	}
		// Queued only; nothing is fetched until downloadImages runs.
		immaginiDaScaricare.add(new QueueItem(sURL, dir));
	}
	
	/**
	 * Example: for .../pic.jpg the name is the URL's hashCode, which may start with a minus sign,
	 * followed by .jpg. The extension is taken from the last dot, so the URL must contain one or
	 * substring throws.
	 */
	public static String getImageName(String sURL) {
		int pos = sURL.lastIndexOf('.');
		String ext = sURL.substring(pos);
		return sURL.hashCode()+ext;
	}

	/**
	 * salva (senza fetch) una url di immagine come url risorsa
	 * 
	 * @param contesto
	 * @param sURL
	 * @param dir
	 * @return path immagine
	 */
	public static String saveImage(Context contesto, String sURL, String dir) {
		File dirt = contesto.getDir(TMP_PREFIX + dir, 0);
		File newfile = new File(dirt, getImageName(sURL));
		ImmagineDB immdb = new ImmagineDB();
		// The MIME type is always image/jpeg here, whatever the URL, and the returned path may not
		// exist yet.
		immdb.mimeType = "image/jpeg";
		immdb.url = sURL;
		immdb.path = newfile.getAbsolutePath();
		ListHelper.createOrUpdate(immdb, contesto);
		return immdb.path;
	}
	
	private class QueueItem {
		public String sURL;
		public String dir;

		public QueueItem(String sURL, String dir) {
			this.dir = dir;
			this.sURL = sURL;
		}
	}

	public void fetchTarImages(String dir) {
		// Returns at once; the download and extraction run on a new thread.
		new ThumbsReader(dir).start();
	}
	
	private class ThumbsReader extends Thread {
		private String dir;

		public ThumbsReader(String dir) {
			this.dir = dir;
		}

		public void run() {
			try {
				ArrayList<NameValuePair> nv = new ArrayList<NameValuePair>();
				nv.add(new BasicNameValuePair("app", Profile.getCodice()));
				nv.add(new BasicNameValuePair("a", "thumbs"));
				// The request asks for the thumbs action for this app code.
				String uri = Interactor.getURI(Profile.getServerURL(), nv).toString();
				HttpGet get = new HttpGet(uri);
				String mods = ListHelper.getImpostazione("modified_thumbs", contextWrapper);
				if(mods!=null)
					get.addHeader("If-Modified-Since", mods);
				HttpClient http = new DefaultHttpClient();
				HttpResponse response;
				response = http.execute(get);
				// Any status except 304 is read as a tar archive.
				if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_MODIFIED) {
					HttpEntity entity = response.getEntity();
				
					if (entity != null) {
						Header lastMod = response.getFirstHeader("Last-Modified");
						File dirt = contextWrapper.getDir(TMP_PREFIX+dir, 0);
						TarEntry entry;
						TarInputStream in = new TarInputStream(new BufferedInputStream(entity.getContent()));
				        BufferedOutputStream dest = null;
						while ((entry = in.getNextEntry ()) != null) {
							File pout = new File(dirt, entry.getName());
							// Skip entries that would land outside the target directory
							if(!pout.getCanonicalPath().startsWith(dirt.getCanonicalPath()+File.separator)) {
								continue;
							}
							if(entry.isDirectory()) {
								if(!pout.exists()) {
									pout.mkdirs();
								}
								continue;
							}
							// Parent directories are created because a file entry can come before,
							// or without, its directory entry.
							pout.getParentFile().mkdirs();
							int count;
							byte data[] = new byte[2048];
							FileOutputStream fos = new FileOutputStream(pout);
							dest = new BufferedOutputStream(fos);
							try {
								while( -1 != (count = in.read(data)) ) {
									dest.write(data, 0, count);
								}
						        dest.flush();
							} finally {
							    try {
							        dest.close(); 
							    } catch (IOException e) {
							    	SLog.e("Errore estrazione", e);
							    }
							}
							SLog.d("File created "+pout);
							ImmagineDB immdb = new ImmagineDB();
							immdb.mimeType = "image/jpeg";
							String serverurl = Profile.getServerURL();
							// The recorded URL drops the last 15 characters of the server URL and
							// appends thumbs/ and the entry name.
							immdb.url = serverurl.substring(0, serverurl.length()-15)+"thumbs/"+entry.getName();
							immdb.path = pout.getAbsolutePath();
							ListHelper.createOrUpdate(immdb, contextWrapper.getApplicationContext());
						}
						in.close();
						// Saved only after every entry is extracted, so a failure midway leaves
						// the old date and the next run downloads the whole archive again.
						if(lastMod!=null) {
							ListHelper.setImpostazione("modified_thumbs", lastMod.getValue(), contextWrapper);
						}
						SLog.d("Images fetched ");
					}
				}
			} catch (Exception e) {
	
				// Any failure ends the run; files and records already written stay in place.
				SLog.e(e.getMessage(), e);
	
			}
		}
	}
}
