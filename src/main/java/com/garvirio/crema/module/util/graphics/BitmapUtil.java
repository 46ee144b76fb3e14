package com.garvirio.crema.module.util.graphics;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import com.garvirio.crema.module.util.device.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class BitmapUtil {

	public static final String TAG = "BitmapUtil";

	// 현재화면 스크린샷을 찍는다.
	public static void screenshot(View view) throws Exception {
		view.setDrawingCacheEnabled(true);
		
		// 화면의 비트맵을 얻는다.
		Bitmap bitmap = view.getDrawingCache();
		
		try {
			// Every call writes the same screenshot.png at the root of external storage, replacing
			// the previous one.
			File file = new File(Environment.getExternalStorageDirectory(), "screenshot.png");

			file.createNewFile();

			OutputStream fout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.close(); 

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		view.setDrawingCacheEnabled(false);
	}

	/**
	* Bitmap 이미지를 원하는 크기로 변환
	*/
	public static Bitmap loadResizeBitmap(Resources res, int resId, int nDesiredWidth, int nDesiredHeight) {
		Bitmap srcBmp = BitmapFactory.decodeResource(res, resId);
		
		// --- get bmp
		Bitmap rstBmp = Bitmap.createScaledBitmap(srcBmp, nDesiredWidth, nDesiredHeight, true);
		// --- bitmap 객체 해제 (at the same size the scaler hands back the source itself)
		if (rstBmp != srcBmp)
			srcBmp.recycle();
		
		return rstBmp;
	}

	public static Bitmap loadMultiScaleBitmap(Resources res, int resId, float scale) {
		Bitmap srcBmp = BitmapFactory.decodeResource(res, resId);
		
		// --- get bmp
		Bitmap rstBmp = Bitmap.createScaledBitmap(srcBmp, (int)(srcBmp.getWidth()*scale), (int)(srcBmp.getHeight()*scale), true);
		
		return rstBmp;
	}

	/** 
	 * 이미지를 유지형태로 리사이즈<br>
	 * 긴 변을 기준 길이에 맞춘다
	 * 
	 * @param image		원본 이미지
	 * @param size 		기준 길이
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap image, int size) {
		// Scales so the longer side equals size while keeping the ratio: 400x200 with size 100
		// gives 100x50. A square image takes the else branch and becomes size x size.
		if(image == null)
			return null;
		
		// --- 이미지 후처리
		int bmpW = image.getWidth();
		int bmpH = image.getHeight();
		
		// --- 유지형태로 변경
		int desireWidth = size;
		int desireHeight = size;
		if (bmpW > bmpH) {
			// An extreme ratio can round the short side to 0, e.g. 1000x5 at size 100, which
			// createScaledBitmap rejects.
			desireHeight = (int)(bmpH * (size / (float)bmpW));
		} else {
			desireWidth = (int)(bmpW * (size / (float)bmpH));
		}
		return Bitmap.createScaledBitmap(image, desireWidth, desireHeight, true);
	}

	/** 
	 * 이미지를 유지형태로 리사이즈 (setAdj가 false일때)<br>
	 * 또는 긴 변이 기준 길이보다 작을 때만 유지형태로 확대 (setAdj가 true일때)
	 * 
	 * @param image		원본 이미지
	 * @param size 		기준 길이
	 * @param setAdj	작은 이미지만 확대할지 여부
	 * @return
	 */
	public static Bitmap resize(Bitmap image, int size, boolean setAdj) {
		// With setAdj only images whose long side is under size are enlarged; larger ones keep
		// their dimensions. 50x30 at size 100 gives 100x60, while 300x200 stays 300x200.
		if(!setAdj) {
			return resizeBitmap(image, size);
		}
		
		// --- 이미지 후처리
		int bmpW = image.getWidth();
		int bmpH = image.getHeight();
		
		// --- 유지형태로 변경
		int desireWidth = size;
		int desireHeight = size;
		if (bmpW > bmpH) {
			if (desireWidth > bmpW) {
				desireHeight = (int)(bmpH * (size / (float)bmpW));
			} else {
				desireWidth = bmpW;
				desireHeight = bmpH;
			}
		} else {
			if (desireHeight > bmpH) {
				desireWidth = (int)(bmpW * (size / (float)bmpH));
			} else {
				desireWidth = bmpW;
				desireHeight = bmpH;
			}
		}
		return Bitmap.createScaledBitmap(image, desireWidth, desireHeight, true);
	}

	public static Bitmap loadScaledBitmap (String filePath, float scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the target size nw x nh comes from the
		// full-resolution bounds.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		float width = (float)options.outWidth;
		float height = (float)options.outHeight;
		float nw = width*scale;
		float nh = height*scale;
		// --- 
		if(scale != 1f) {
			
			// The sample size only cuts decode memory; the final size is still set by
			// createScaledBitmap below. 1000x800 at 0.3 decodes at about 500x400 and is scaled to
			// 300x240. With scale 1 the default sample size is kept.
			if(scale <= 0.0625) {
				options.inSampleSize = 8;
			}else if(scale <= 0.125) {
				options.inSampleSize = 6;
			}else if(scale <= 0.25) {
				options.inSampleSize = 4;
			}else if(scale <= 0.5) {
				options.inSampleSize = 2;
			}else{
				options.inSampleSize = 1;
			}
		}
		// --- get bmp
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		Bitmap retimage = Bitmap.createScaledBitmap(bitmap, (int)nw, (int)nh, true);
		// --- bitmap 객체 해제 (at the same size the scaler hands back the source itself)
		if (retimage != bitmap)
			bitmap.recycle();
		
		return retimage;
	}

	public static Bitmap resizeSquare(Bitmap image, int size) {
		if(image == null)
			return null;
		
		// --- 정사각형으로 변경
		return Bitmap.createScaledBitmap(image, size, size, true);
		
	}

	public static Bitmap createBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap createColorFillBitmap (int width, int height, int color) {
		Bitmap retbmp = createBitmap(width, height);
		retbmp.eraseColor(color);
		return retbmp;
	}

	/**
	 * 중심으로부터 해당영역만큼 이미지 추출
	 * 
	 * @param source	소스 이미지
	 * @param x			소스 이미지 기준 만들기 원하는 비트맵의 너비
	 * @param y			소스 이미지 기준 만들기 원하는 비트맵의 높이
	 * @return
	 */
	public static Bitmap cropCenterBitmap(Bitmap source, int x, int y) {
		if(source == null)
			return null;
		int w = source.getWidth();
		int h = source.getHeight();
		// works only for centering
		if (w < x && h < y) return source;
		// Each axis is centred separately, and a side shorter than requested keeps its full
		// length: 200x100 cropped to 100x50 starts at (50,25); 80x200 cropped to 100x100 gives
		// 80x100 from (0,50). The source itself comes back only when both sides are shorter.
		return Bitmap.createBitmap(source, w > x ? (w - x)/2 : 0, (h > y ? (h- y)/2 : 0), (x > w ? w : x), (y > h ? h : y));
	}

	/**
	 * URL로부터 이미지를 다운로드하여 Bitmap 객체로 얻음
	 * 
	 * @param urlString 해당 이미지가 포함된 URL
	 * @return 해당 이미지 Bitmap 객체
	 */
	public static Bitmap HttpImageToBitmap (String urlString){
		// Returns null when the URL is malformed, the connection fails or the data is not a
		// decodable image; an opened connection is disconnected in every case.
		URL url = null;
		HttpURLConnection conn = null;
		Bitmap bitmap = null;
		try 
		{ 
			url = new URL (urlString); 
			conn = (HttpURLConnection)url.openConnection();            
			conn.setDoInput(true); 
			conn.connect(); 
			InputStream is = conn.getInputStream(); 
			bitmap = BitmapFactory.decodeStream(is); 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		} 
		finally 
		{
			if (conn != null) conn.disconnect();
		}

		return bitmap; 
	}

	public static URI HttpImageSaveBitmapToUri (Context context, String urlString){
		// Every call writes the same private file, so a later download replaces the earlier image.
		// The returned URI holds the plain absolute path, which getDrawableFromUri reads back as a
		// file path.
		String FILENAME = "temp_image";

		Bitmap temp = HttpImageToBitmap (urlString);
		if (temp == null) 
			return null;
		URI result = null;
		FileOutputStream fos = null;
		try 
		{ 
			fos = context.getApplicationContext().openFileOutput(FILENAME, Context.MODE_PRIVATE); 
			temp.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
			result = URI.create(getAppFileStreamPath(context, FILENAME)); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 
		finally 
		{ 
			try { 
				if (fos != null)
					fos.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		}

		return result; 
	}

	/*
	 * 앱 내부 저장소에 있는 해당 이름 파일의 절대경로를 반환한다.
	 */
	public static String getAppFileStreamPath( Context context, String fileName ) {
		return context.getApplicationContext().getFileStreamPath(fileName).getAbsolutePath();
	}

	/*
	 * 비트맵을 uri 경로의 파일에 JPEG 형태로 저장하는 함수.
	 * 기존 존재하던 파일이 있으면 해당 파일에 씌워서 저장한다.
	 */
	public static File BitmapSaveToFileCach( Context context, Uri name, Bitmap pic, int qty ) {

		FileOutputStream fos = null; 
		File imgFile = null;

		try { 

			// The File is created before the stream is opened, so it is returned even if opening
			// or compressing fails. qty is the JPEG quality, 0 to 100.
			imgFile = new File( name.getPath() );
			fos = new FileOutputStream( imgFile );
			pic.compress( Bitmap.CompressFormat.JPEG, qty, fos );

		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		finally 
		{ 
			try { 
				fos.close(); 
			} catch (Exception e) {
			} 
		}

		return imgFile;

	}

	public static Drawable getDrawableFromUri ( Context context, URI uri ) {

		return BitmapDrawable.createFromPath(uri.toString());
	}

	/*
	 * 이미지 사이즈 줄이는 함수
	 * imagePath => 사이즈 줄이고자 하는 이미지의 경로
	 * reductionAmount => 그 이미지 사이즈를 몇배로 줄일지.
	 */
	public static Bitmap imageResizing( String imagePath, int reductionAmount ) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Each side is divided by reductionAmount, so 4 decodes a 1000x800 image at about 250x200.
		opt.inSampleSize = reductionAmount;

		return BitmapFactory.decodeFile(imagePath, opt);
	}

	public static Bitmap openContactsPhoto( Context context, long contactId ) {

		Uri contactUri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, contactId );
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream( context.getContentResolver(),
				contactUri );
		// Null when the contact has no photo.
		return input != null ? BitmapFactory.decodeStream(input) : null;
	}

	/**
	 * source에 mask로부터 이미지 중심으로 이미지 안쪽에 마스킹을 한다.
	 * @param source	masking bitmap
	 * @param mask		source 비트맵을 다듬을 base bitmap
	 * @return
	 */
	public static Bitmap getCenterMaskingBitmap(Bitmap source, Bitmap mask) {
		// The source is scaled so its long side matches the mask width and is drawn at the origin.
		Bitmap scaledSrc = resizeBitmap(source, mask.getWidth());	// --- 사이즈 조절

		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the already drawn source pixels only where the mask is opaque, weighted by
		// the mask alpha, so the source must be drawn before the mask. The result always has the
		// mask's size.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(scaledSrc, 0, 0, null);
		canvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		
		return result;
	}

	/**
	 * source 이미지의 비트맵 하나를 count 만큼으로 비례하여 나눠서 비트맵 배열로 반환
	 * 
	 * @param source	나눌 이미지
	 * @param count		나눌 면개수
	 * @return
	 */
	public static Bitmap[] getDividedBitmapArray(Bitmap source, int count) {
		// --- 이미지 나누기
		int height = source.getHeight() / count;	// --- 한면의 높이
		// count must be positive; 0 divides by zero above. Each slice is source height / count
		// rows, so leftover rows at the bottom fall in no slice: 100 rows in 3 gives three 33-row
		// slices covering rows 0 to 98.
		Bitmap[] images = new Bitmap[count];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		for(int i = 0; i < count; i++) {
			
			int y = i*height;
			// A slice from createBitmap is immutable, so a mutable copy takes the canvas
			images[i] = Bitmap.createBitmap(source, 0,  y, source.getWidth(), height).copy(Bitmap.Config.ARGB_8888, true);
			// --- draw
			Canvas canvas = new Canvas(images[i]);
			canvas.drawBitmap(source, 0, y, null);
		}
		
		return images;
	}

	/**
	 * 절대주소를 받아 해당 이미지를 Bitmap 형태로 반환
	 * 
	 * @param context	컨텍스트
	 * @param path		이미지 절대주소
	 * @return
	 * @throws Exception
	 * @throws OutOfMemoryError
	 */
	public static Bitmap getFilePathBitmap(Context context, String path) throws Exception, OutOfMemoryError {
		Bitmap bitmap = null;
		// Every Throwable is caught, including the missing-file exception and OutOfMemoryError, so
		// despite the throws clause this returns null on any failure.
		try {
			if (exists(path) == false) {
				throw new FileNotFoundException("image file not found : " + path);
			}
			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Throwable re) {
		}
		return bitmap;

	}

	/**
	 * 절대주소를 받아 해당 이미지를 BitmapDrawable 형태로 반환
	 * 
	 * @param context	컨텍스트 
	 * @param path		이미지 절대주소
	 * @return
	 * @throws Exception
	 * @throws OutOfMemoryError
	 */
	public static BitmapDrawable getFilePathBitmapDrawable(Context context, String path) throws Exception, OutOfMemoryError {
		Bitmap bitmap = null;
		// Failures are swallowed as in getFilePathBitmap, so a drawable is always returned,
		// wrapping a null bitmap when loading failed.
		try {
			if (exists(path) == false) {
				throw new FileNotFoundException("image file not found : " + path);
			}
			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Throwable re) {
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 절대주소를 받아 해당 이미지를 BitmapDrawable 형태로 반환
	 * 
	 * @param path		이미지 절대주소
	 * @return
	 */
	public static BitmapDrawable getSimpleBitmapDrawable(Context context, String path) {
		return new BitmapDrawable( context.getResources(), BitmapFactory.decodeFile(path, null) );
	}

	/**
	 * 해당파일이 존재하는지 여부 확인
	 * 
	 * @param path 이미지 절대주소
	 * @return
	 */
	public static boolean exists(String path) {

		File f = new File(path);
		return f.exists();
	}

	/**
	 * 배경 주소를 받아 해당 이미지를 Bitmap 형태로 반환<br>
	 * 단, 단말 크기에 따라 SampleSize 조정
	 * 
	 * @param context	컨텍스트
	 * @param path		배경 이미지 절대주소
	 * @return
	 * @throws Exception
	 * @throws OutOfMemoryError
	 */
	public static Bitmap loadBackgroundFilePathBitmap(Context context, String path) throws Exception, OutOfMemoryError {
		Bitmap bitmap = null;
		try {
			if (exists(path) == false) {
				throw new FileNotFoundException("background-image file not found : " + path);
			}

			// context must be an Activity; otherwise the cast fails and, being caught below, the
			// method returns null.
			int defaultWidth	= DeviceUtil.getResolution((Activity)context).x;
			int defaultHeight	= DeviceUtil.getResolution((Activity)context).y;

			BitmapFactory.Options options = null;
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			float scaleW = options.outWidth / defaultWidth;
			float scaleH = options.outHeight / defaultHeight;

			// The larger of the two ratios picks the sample size, e.g. a ratio of 5 decodes with
			// sample size 4.
			float s = (scaleW > scaleH) ? scaleW : scaleH;

			// for outofmemoryError
			if (s >= 8.0f) {
				options.inSampleSize = 8;
			} else if (s >= 6.0f) {
				options.inSampleSize = 6;
			} else if (s >= 4.0f) {
				options.inSampleSize = 4;
			} else if (s >= 2.0f) {
				options.inSampleSize = 2;
			} else {
				options.inSampleSize = 1;
			}

			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, options);

		} catch (Throwable re) {
		}
		return bitmap;

	}

	/**
	 * Drawable to Bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its existing bitmap; no new bitmap is drawn.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();

		// Warning: Changing the config might cause an exception.
		// For instance, a BitmapDrawable with a Bitmap in ARGB-8888 config
		// cannot be converted to RGB-565.
		int width;
		// Drawables with no intrinsic size, such as a plain color, report -1; falling back to 1
		// keeps createBitmap from rejecting the size.
		if (drawable.getIntrinsicWidth() <= 0)
			width = 1;
		else
			width = drawable.getIntrinsicWidth();

		int height;
		if (drawable.getIntrinsicHeight() <= 0)
			height = 1;
		else
			height = drawable.getIntrinsicHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
}
