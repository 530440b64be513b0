/*
 * Loads images for display through a memory cache, a file cache and the network, all on a fixed
 * pool of three worker threads. The two ImageCallback overloads check the soft-reference map
 * imageCache on the calling thread, then look for a cached file, then download. They store each
 * hit in imageCache, write new downloads to the file cache, and post the result to the Handler's
 * thread. The gallery overload skips the memory map, keys files by the bare URL, reports download
 * progress and calls its callback on the worker thread. Every file write first runs removeCache,
 * which deletes the oldest files when the directory or free space crosses the 50 MB limits.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.exception.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AsyncImageLoader {	
	
	//缓存的图片集合地址
    public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    
    private Context context = null;
    
    
    /**
     * Bytes per megabyte, used to turn byte counts into whole MB and CACHE_SIZE into bytes.
     */
    private final static int MB = 1048576;
	/**
	 * Multiplied by MB in removeCache, so trimming starts once the directory holds more than
	 * 52428800 bytes.
	 */
	private final static int CACHE_SIZE = 50; //磁盘缓存大小   MB 50
	/**
	 * Compared with freeSpaceOnSd in whole MB; file writes are skipped and trimming starts when
	 * less than 50 MB is free.
	 */
	private final static int FREE_SD_SPACE_NEEDED_TO_CACHE = 50;//50M
	
	/**
	 * At most three loads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService =Executors.newFixedThreadPool(3);//固定三个线程来执行任务
	/**
	 * Bound to the looper of the thread that builds this loader, and results posted here run on
	 * that thread.
	 */
	private final Handler handler = new Handler();//主线程中声明一个Handler
	
	//正在从网络加载的图片地址
	Map<String, String> connectionUrl = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * The application context must be a SosocarApplication, because every load casts it to read
     * the cache path, the loader lock, and the density.
     */
    public AsyncImageLoader(Context pContext) {
       context = pContext;
    }
    
    /**
     * Callback runs synchronously on the caller's thread on a memory hit, otherwise later on the
     * Handler's thread; on a total miss or while the loader lock is set it never runs.
     */
    public void loadDrawable(final String imageUrl,final String specCode, final ImageCallback callback) {
    	
    	final String key = specCode + "|" + imageUrl;
    	//如果缓存过就直接从缓存中取出
        if (imageCache.containsKey(key)) {
                SoftReference<Drawable> softReference = imageCache.get(key);
                // The soft reference may have been cleared by the garbage collector, in which case
                // the entry is ignored and the image is reloaded.
                if(softReference.get() != null){
                	// mutate() separates this drawable's state from other drawables sharing it
                	// before its target density is changed.
                	BitmapDrawable bd = (BitmapDrawable)softReference.get().mutate();
                    bd.setTargetDensity(context.getResources().getDisplayMetrics());
                    callback.imageLoaded(bd);
                    return;
                }
        }
        //加入到线程池中 进行异步加载  
        executorService.submit(
			new Runnable(){
				@Override
				public void run() {
					try{
						// The cache file name is derived from the whole key, not only the URL.
						final Drawable d = getJPGForSd(key);
						if(d != null) {
							imageCache.put(key, new SoftReference<Drawable>(d));
							//加载完成后 再 handlealize到主线程中执行
							handler.post(
								new Runnable() {
									public void run() {
											BitmapDrawable bd = (BitmapDrawable)d;
											bd.setTargetDensity(context.getResources().getDisplayMetrics());
											callback.imageLoaded(bd);
									}
								}
							);						
						} else {
								//判断线程锁 如果线程锁 则不执行网络下载
								if (((SosocarApplication)context.getApplicationContext()).isbImgLoaderLock())
								{
									return;
								}								
							   final Drawable drawable = loadImageFromUrl(imageUrl);
								// A drawable with no positive intrinsic width is neither cached,
								// stored, nor delivered.
								if(drawable != null && drawable.getIntrinsicWidth() > 0) {
									//加入缓存
									imageCache.put(key, new SoftReference<Drawable>(drawable));
									//保存为文件
									saveJPGToSd(drawable, key);
									//drawable 到主线程中执行
									handler.post(
										new Runnable() {
											public void run() {
													BitmapDrawable bd = (BitmapDrawable)drawable;
													bd.setTargetDensity(context.getResources().getDisplayMetrics());
													callback.imageLoaded(bd);
											}
										}
									);							
								}											   
						}						
					}catch(Exception e){
						// submit() stores this exception in the returned Future, which is not
						// kept, so callers see no error.
						throw new RuntimeException(e);
					}
				}    	
			}
        );           
    }
    
    
    public void loadDrawable(final String imageUrl,final String specCode, final String firstSDCacheImageUrl, final ImageCallback callback) {
    	
    	final String key = specCode + "|" + firstSDCacheImageUrl + "|" + imageUrl;
    	
    	//尝试1先从缓存中 获取图片   	
    	if (imageCache.containsKey(key)) {
                SoftReference<Drawable> softReference = imageCache.get(key);
                if(softReference.get() != null){
                	BitmapDrawable bd = (BitmapDrawable)softReference.get().mutate();
                    bd.setTargetDensity(context.getResources().getDisplayMetrics());
                    callback.imageLoaded(bd);
                    return;
                }
        }
    	
        //加入到线程池中 进行异步加载  
        executorService.submit(
			new Runnable(){
				@Override
				public void run() {
					try{					
							//尝试2 本地SD卡加载图片
							final Drawable d = getJPGForSd(key);
							if(d != null) {
								imageCache.put(key, new SoftReference<Drawable>(d));
								//加载完成后 再 handlealize到主线程中执行
								handler.post(
									new Runnable() {
										public void run() {
												BitmapDrawable bd = (BitmapDrawable)d;
												bd.setTargetDensity(context.getResources().getDisplayMetrics());
												callback.imageLoaded(bd);
										}
									}
								);	
							}
							else{
										//判断线程锁 如果线程锁 则不执行网络下载
										if (((SosocarApplication)context.getApplicationContext()).isbImgLoaderLock())
										{
											return;
										}				
										//尝试3 网络加载图片														   
									   final Drawable drawable = loadImageFromUrl(imageUrl);
										if(drawable != null && drawable.getIntrinsicWidth() > 0) {
											//加入缓存
											imageCache.put(key, new SoftReference<Drawable>(drawable));
											//保存为文件
											saveJPGToSd(drawable, key);
											//drawable 到主线程中执行
											handler.post(
												new Runnable() {
													public void run() {
															BitmapDrawable bd = (BitmapDrawable)drawable;
															bd.setTargetDensity(context.getResources().getDisplayMetrics());
															callback.imageLoaded(bd);
													}
												}
											);									
										}																   
							}		
					}catch(Exception e){
						throw new RuntimeException(e);
					}
				}    	
			}
        );           
    }
    
    
    // 从url中加载图片
    protected Drawable loadImageFromUrl(String imageUrl) {
    	// Opens the URL with default connection settings and decodes the stream; the name argument
    	// is only a source label. The stream is closed even if decoding throws, and any failure is
    	// rethrown unchecked.
    	try{
	            URL url = new URL(imageUrl);
	            InputStream in = url.openStream();
	            try {
	            	return Drawable.createFromStream(in, "image.png");
	            } finally {
	            	in.close();
	            }
    	}catch(Exception e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /***
     * 获取保存在SD卡中的网络图片
     * @param url
     * @return drawable 返回
     */
    public Drawable getJPGForSd(String url) {
    	// Returns null when the cache file is missing or cannot be decoded; createFromPath also
    	// yields null for undecodable data.
    	Drawable drawable = null;    	
    	//获得缓存文件保存位置//
    	String CachePath =  ((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath() + Util.convertUrlToFileName(url);
    	
    	if(Util.isFileExists(CachePath)) {
    		try {
    			//如果文件存在加载文件
    			drawable = Drawable.createFromPath(CachePath);
    	    } catch (Exception e) {
    	    	//加载失败时返回null
    	    }		    		    		    		    
    	}
    	return drawable;
    }
    
    /***
     * 将图片保存到SD卡缓存目录
     * @param d
     * @param url
     */
    private void saveJPGToSd(Drawable d,String url) {
    	// Writes need mounted external storage; unmounted storage silently skips caching.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){//如果无SD卡则返回
    		return;
    	}  
    	
    	// A null drawable or less than FREE_SD_SPACE_NEEDED_TO_CACHE MB free also skips the write.
    	if(d == null){//图片不存在
    		return;
    	}else if(FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()){// 判断sd卡上的空间
    		//文件空间不够
    		return;
    	}
    	//创建文件夹
    	File file = new File(((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath());
    	if (!file.exists()) {
    		file.mkdirs();
    	}    	 
		//移除过期的文件
		removeCache();
		 
		//文件名称
		String filename = ((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath() + Util.convertUrlToFileName(url);
    	File stage = new File(filename);    	
    	
    	try {
			
    		//create an empty file
		    stage.createNewFile();    	
			OutputStream outStream = new FileOutputStream(stage);			
			if (StringUtils.substringAfterLast(url, ".").toLowerCase().equalsIgnoreCase("png"))
			{
				// drawableToBitmap scales by density, so the stored file is larger than the
				// intrinsic size on dense screens.
				drawableToBitmap(d).compress(Bitmap.CompressFormat.PNG, 100, outStream);
			}else {
				drawableToBitmap(d).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			}					
			outStream.flush(); outStream.close();  			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }
    
    
    
    /**
     * 直接写二进制流到SD
     * @param b
     * @param url
     */
    public void saveBytesToSd(byte[] b,String url) {
    	// Stores the bytes unchanged, unlike saveJPGToSd which re-encodes; the file name comes
    	// from the given URL alone, with the same storage, space and trimming checks.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){//如果无SD卡则返回
    		return;
    	}  
    	if(b == null || b.length == 0){//网络图片获取失败
    		return;
    	}else if(FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()){// 判断sd卡上的空间
    		//文件空间不够
    		return;
    	}
    	//创建文件夹
    	File file = new File(((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath());
    	if (!file.exists()) {
    		file.mkdirs();
    	}    	     	 
		//移除过期的文件
		removeCache();		 
		//文件名称
		String filename = ((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath() + Util.convertUrlToFileName(url);
    	File stage = new File(filename);    	    	
    	try {
    		//create an empty file
	    	stage.createNewFile();    	
			FileOutputStream os = new FileOutputStream(stage);
			os.write(b);
			os.close();								
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
        
    /*
     * 计算sdcard上的剩余空间
     * */
    private int freeSpaceOnSd() {
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){//无SD卡
    		return 0;
    	}
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	// Products are taken in double so large cards do not overflow int, e.g. 25600 blocks of
    	// 4096 bytes give 104857600 / 1048576 = 100 MB; the cast truncates fractions.
    	double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
    	return (int) sdFreeMB;
    }

    /***
     * 按屏幕密度将Drawable转化为Bitmap
     * @param drawable
     * return bitmap
     */
 	public Bitmap drawableToBitmap(Drawable drawable) {
  		// Size is intrinsic size times the application density, truncated, e.g. 100 px at density
  		// 1.5 gives 150; a zero or negative result makes createBitmap throw.
  		float drawableWidth = drawable.getIntrinsicWidth();
  		int width = (int)(drawableWidth*((SosocarApplication)context.getApplicationContext()).getDensity());
  		
  		float drawableHeight = drawable.getIntrinsicHeight();
  		int height= (int) (drawableHeight * ((SosocarApplication)context.getApplicationContext()).getDensity());
  		
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	// Bounds cover the whole bitmap, so the drawable is stretched to the scaled size.
    	drawable.setBounds(0,0, width,height);
    	drawable.draw(canvas);
    	return bitmap;
 	}
    
    /**
     * 修改文件的最后修改时间

     * @param dir
     * @param fileName
     */
    private void updateFileTime(String dir,String fileName) {
    	// Setting the modification time to now moves a file to the end of removeCache's deletion
    	// order, which sorts oldest first.
    	File file = new File(dir,fileName);
    	long newModifiedTime = System.currentTimeMillis(); 
    	file.setLastModified(newModifiedTime); 
    }
    
    /**
     * 计算存储目录下的文件大小，
     * 当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于FREE_SD_SPACE_NEEDED_TO_CACHE的规定
     * 那么删除40%最近没有被使用的文件
     */
    private void removeCache(){
    	File dir = new File(((SosocarApplication)context.getApplicationContext()).getAppDefaultCacheImagePath()); 
    	long dirSize = 0;
    	// listFiles returns null when the directory is missing or unreadable, in which case
    	// nothing is trimmed.
    	File[] files = dir.listFiles();
    	if(files != null)
    	{
    		for (int i = 0; i < files.length; i++) {
    			dirSize += files[i].length();
    		}
    		if (dirSize > CACHE_SIZE* MB 
   				 || FREE_SD_SPACE_NEEDED_TO_CACHE> freeSpaceOnSd()) {
    			// Deletes about 40 percent plus one, truncated, e.g. 10 files give (int)5.0 = 5
    			// and 3 files give (int)2.2 = 2.
    			int removeFactor = (int) ((0.4 * files.length) + 1); 
    			// Ascending sort by modification time puts the oldest files first, so they are the
    			// ones deleted.
    			Arrays.sort(files, new FileLastModifSort());
    			
    			for (int i = 0; i < removeFactor; i++) {
    				files[i].delete();
    			}
    		}
    	}
    }

	/***
     * 到目前时间为止 大于3天就删除文件
     * @param dirPath
     * @param filename
     */
   //删除过期文件
   private void removeExpiredCache(String dirPath, String filename) {
           File file = new File(dirPath, filename);
           // The long literals keep the product in long: 3 days is 259200000 ms; older files are
           // deleted.
           if (System.currentTimeMillis() - file.lastModified() >
            (3 * 24L * 60L * 60L * 1000L)) {
                   file.delete();
           }
   }
   
   /*根据文件最后修改的时间进行排序 * */
   class FileLastModifSort implements Comparator<File> {
           /**
            * Orders by modification time ascending, with equal times counted as equal.
            */
           public int compare(File arg0, File arg1) {
                   if (arg0.lastModified() > arg1.lastModified()) {
                           return 1;
                   } else if (arg0.lastModified() == arg1.lastModified()) {
                           return 0;
                   } else { 
                           return -1;
                   }        
           }
   }
   
   /***
    * 读取inputStream 到 byte[]集合中
    * @param inStream
    * @return byte[]
    * @throws Exception
    */
   private byte[] readStream(InputStream inStream) throws Exception{
        // Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
        // caller's stream is closed too.
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len=-1;
        while( (len=inStream.read(buffer)) != -1){
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        inStream.close();
        return outstream.toByteArray();
   } 
   /***
    * byte[] 转化为Bitmap
    * @param b
    * @return
    */
   private Bitmap Bytes2Bitmap(byte[] b) {
       // Empty input gives null; a null array would throw, and undecodable bytes make
       // decodeByteArray return null.
       if (b.length != 0) {
           return BitmapFactory.decodeByteArray(b, 0, b.length);
       }
       else {
      return null;
      }
   }
   /***
    * Bitmap 转化为 Drawable
    * @param b
    * @return
    */
   private Drawable Bitmap2Drawable(Bitmap b) {
	   // Built without Resources, so the drawable's density is not set from the display.
	   return new BitmapDrawable(b);
   }
   
   /***
    * 从网络上获取图片
    * @return
    */
	private Bitmap loadBitmapFromUrl(String imageUrl) {	
		// Returns null for any non-200 status or any exception; the body is read one byte at a
		// time into memory before decoding.
		try {
			InputStream is = null;
			HttpGet httpRequest = new HttpGet(imageUrl);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters,90000);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);
			
			// Logs every response status through FileUtil before checking it.
			FileUtil.saveLog("httpRet:"+response.getStatusLine().getStatusCode());
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				long lengthOfFile = entity.getContentLength();
				is = entity.getContent();

				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				byte byteImg[] = bytestream.toByteArray();				
				is.close();
				bytestream.close();
				return BitmapFactory.decodeByteArray(byteImg, 0,byteImg.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/***
	 * 加载img; SD卡缓存存在则加载 不存在 获取网络图片 成功 保存到SD卡
	 * @param imageUrl
	 * @param callback
	 * @param progressedCallback
	 */
    public void loadDrawable(final String imageUrl, final GalleryImageCallback callback,final GalleryImageProgressCallback progressedCallback) {    	    	
       //加入到线程池中 进行异步加载  
    	executorService.submit(
			new Runnable(){
				@Override
				public void run() {
					// No memory cache here: the file cache is keyed by the bare URL, and callback
					// runs on the worker thread.
					try{
							Drawable d = getJPGForSd(imageUrl);
							if(d != null) {
									callback.imageLoaded(d);
							} else {
								boolean claimed;
								// Checking and inserting under the map's lock lets only one task
								// claim a URL; concurrent requests for the same URL return without
								// a callback.
								synchronized (connectionUrl) {
									claimed = connectionUrl.containsKey(imageUrl)==false;
									if(claimed){
										connectionUrl.put(imageUrl, "");
									}
								}
								if(claimed){
									FileUtil.saveLog("imgload网络加载");
									Drawable drawable = loadImageFromUrl(imageUrl, progressedCallback);
									// A failed download still calls back, with null.
									callback.imageLoaded(drawable);								
									
									// Releasing the claim lets a later request download this URL
									// again.
									if(connectionUrl.containsKey(imageUrl)){
										connectionUrl.remove(imageUrl);
									}
								}
							}
					}catch(Throwable e){
						throw new RuntimeException(e);
					}
				}    	
			}
        );   
	}
    /**
     * With a context, the body is downloaded with 20 s connect and 90 s read timeouts, written to
     * the file cache, then read back. Non-200 responses and caught errors give null; without a
     * context the stream is decoded directly.
     */
    protected Drawable loadImageFromUrl(String imageUrl,GalleryImageProgressCallback progressedCallback) {
    	FileUtil.saveLog("loading img from url ");
    	
    	try {
    		Drawable drawable = null;
	    	// 有context时下载并保存到SD卡
	    	if (context != null) {
				try {
					HttpGet httpRequest = new HttpGet(imageUrl);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters,90000);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse response = httpClient.execute(httpRequest);
					
					FileUtil.saveLog("httpRet:"+response.getStatusLine().getStatusCode());
					
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						
						long lengthOfFile = entity.getContentLength();
						InputStream is = entity.getContent();
			
						ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
						long hasRead = 0;
						int ch; 
						int temp = 0;
						while ((ch = is.read()) != -1) {  
							  bytestream.write(ch);  
							  hasRead++;
							  // Progress is reported only when the length is known and the whole
							  // percent changes, e.g. with 2000 bytes, byte 20 reports 1 and byte
							  // 40 reports 2.
							  if(lengthOfFile > 0 && temp != (int)((hasRead * 100) / lengthOfFile)){
								  temp = (int)((hasRead * 100) / lengthOfFile);
								  progressedCallback.progressed((int)((hasRead * 100) / lengthOfFile));
							  }
						}  
						byte byteImg[] = bytestream.toByteArray();  				
						bytestream.close();  
			
						// Reading the result back from the file means null is returned if the
						// write was skipped for unmounted storage or low space.
						saveBytesToSd(byteImg,imageUrl);
						drawable = (BitmapDrawable) getJPGForSd(imageUrl);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}else{
        		return Drawable.createFromStream(new URL(imageUrl).openStream(), "image.png");
        	}
           	return drawable;
    	}catch(Exception e) {
    		throw new RuntimeException(e);
    	}
	}
    
	public interface GalleryImageCallback {
	    /**
	     * Invoked on a worker thread, not through the Handler.
	     */
	    public void imageLoaded(Drawable imageDrawable);
	}
	
	public interface GalleryImageProgressCallback {
		/**
		 * Receives whole percentages up to 100 as a download advances.
		 */
		public void progressed(int percent);
	}

	
	/***
	 * 图片加载回调接口
	 */
    public interface ImageCallback {
            /**
             * Invoked on the Handler's thread, or directly on the caller's thread for a
             * memory-cache hit.
             */
            public void imageLoaded(Drawable imageDrawable);
    }
    
    /***
     * 从缓存中,加载文件    
     * @param url
     * @param callback
     */
    public void loadImageFromSdcache(final String url, final GalleryImageCallback callback) {
    	//取缓存内容
    	executorService.submit(
			new Runnable(){
				@Override
				public void run() {
						// Only the file cache keyed by the bare URL is consulted; on a miss no
						// callback is made.
						Drawable d = getJPGForSd(url);
						if(d != null) {
								callback.imageLoaded(d);
						} 
				    	//没有缓存  不再进行下一步操作 因为 该接口只取sd卡缓存文件
					
				}    	
			}
        );  
    }
    
}
