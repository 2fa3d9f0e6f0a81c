/*
 * Loads one ad creative and shows it inside the parent layout, and draws overlay controls onto a
 * canvas. renderAdView fills the Ad with what the creative needs: bundled asset bytes, downloaded
 * image or GIF bytes, a local video path, or the icon and text of an image-plus-text mix. showView
 * must come after it, while this view has a ViewGroup parent: it adds a matching child to that
 * parent and shows it. The draw methods share one Paint and one decoded Movie, and each returns a
 * tap area. onDraw passes the canvas to an optional listener.
 */
package com.zendalia.ssp.base.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zendalia.ssp.base.core.common.ConstantPool;
import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.gif.GifDecoder;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.core.view.imageloader.VideoLoader;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The w and h given at construction are the size hint for GIF display, and w is the base for every
 * getSize value used in layout and tap areas.
 */
public class AdInnerView extends FrameLayout implements IAdInnerView {

	private static String BASE_SDK_VR = Utils.getSDKVer();
	/**
	 * Holds creative types 2 and 5. It is created lazily in showView, reused on later calls, and
	 * freed on detach or in recycleView.
	 */
	private GifView imageView;
	private CustomVideoView customVideoView;
	private MixView mixView;
	private GifView shakeView;

	private Ad ad;
	/**
	 * Width in pixels; getSize scales from it. Together with h it is passed to setShowDimension
	 * for GIF creatives.
	 */
	private int w;
	private int h;

	/**
	 * Source bitmap for the corner logo, fetched in renderAdView. It is reused while logoUrl
	 * matches the ad's lgsrc.
	 */
	private Bitmap logo;
	/**
	 * The scaled copy drawAdLogo drew last. It is kept so it can be recycled on the next draw or
	 * on teardown.
	 */
	private Bitmap matrixLogo;

    private AdInnerViewOnDrawListener onDrawListener;
    private GifDecoder gifDecoder = null;
    @Override
    public void setOnDrawListener(AdInnerViewOnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }
	private Context mContext;

	/**
	 * Called from the video's onPrepared after playback is muted and ad.videoTime is set, so this
	 * listener can read the duration.
	 */
	public MediaPlayer.OnPreparedListener mPrepareListen;

	/**
	 * Eight timestamp slots indexed by ImgDownListener state codes. A callback writes the current
	 * time into slot stateCode only when stateCode is below 8. getErrImpTiem hands out this same
	 * array.
	 */
	long[] mErrImpTime = {0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Reused by drawAdProccess on each call. A side that no gravity case sets keeps the value from
	 * the previous call.
	 */
	RectF mArcRectF = new RectF();
	/**
	 * Reused by drawInsertClose in the same way as mArcRectF.
	 */
	RectF mCloseArcRectF = new RectF();
	/**
	 * Shared by every draw method. drawText, drawAdClick, drawAdShake and drawAdSlide reset it
	 * first. drawAdProccess and drawInsertClose only overwrite some fields, so settings such as a
	 * shadow layer left by an earlier call stay in effect.
	 */
	private Paint mPaint;
	/**
	 * Decoded asset animation, shared by drawAdShake and drawAdSlide. movieName records which
	 * asset it holds.
	 */
	Movie movie=null ;
	private String movieName;
	private String logoUrl;

	public AdInnerView(Context context, int w, int h) {
		super(context);
		this.w = w;
		this.h = h;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mContext = context;
		// The alpha byte is 00, so the background is fully transparent. Having a background also
		// makes this ViewGroup run onDraw, which is where onDrawListener is called.
		setBackgroundColor(Color.parseColor("#00ff0000"));
	}

	@Override
	public boolean renderAdView(Ad ad) {
		if (ad == null){
			return false;
		}
		this.ad = ad;
		
		// The logo loads only when the "lg_swh" switch is on (default true), ad.lg is 1 and lgsrc
		// is not empty. A loaded logo is reused across calls for the same URL until it is recycled;
		// an ad without a logo drops it.
		if (Utils.getSp().getBoolean("lg_swh", true) && ad.lg == 1 && !TextUtils.isEmpty(ad.lgsrc)) {
			if (logo == null || logo.isRecycled() || !ad.lgsrc.equals(logoUrl)){
				logo = ImageLoader.getBitmap(ad.lgsrc);
				logoUrl = ad.lgsrc;
			}
		} else {
			logo = null;
		}
		
		// Case 5 reads a bundled asset, 6 caches a video, 2 fetches image or GIF bytes, and 3
		// builds a mix. showView later switches on the same values.
		switch (ad.creative_type) {
		case 5:
			// 本地默认素材
			long start = System.currentTimeMillis();
			LogUtils.i("start call default getByteArray() ");
			byte[] arr = null;
			// The asset path is ad.imgurl. The buffer is sized from available() and filled by one
			// read. If the asset cannot be opened, arr stays null and the method returns false.
			try {
				InputStream input = mContext.getAssets().open(ad.imgurl);
				arr = new byte[input.available()];
				input.read(arr);
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ad.img = arr;
			long dur_default = System.currentTimeMillis() - start;
			LogUtils.i("end call default getByteArray() cast " + dur_default);
			return ad.img != null && ad.img.length > 0;
		case 6:
			// 视频
			String videoUrl = ad.imgurl;
			long start_video = System.currentTimeMillis();

			LogUtils.i("start call VideoLoader.getVideoUrl ");
			// An empty or null path means no local copy exists, so the method returns false.
			ad.localVideoUrl = VideoLoader.getVideoUrl(videoUrl, mContext, ad.imgmd5);
			long dur_video = System.currentTimeMillis() - start_video;
			LogUtils.i("end call VideoLoader.getVideoUrl cast " + dur_video);

			return !TextUtils.isEmpty(ad.localVideoUrl);
		case 2:
			// 图片与GIF
			String picUrl = ad.imgurl;

			long start_pic = System.currentTimeMillis();
			LogUtils.i("start call ImageLoader.getByteArray() ");
			// The callback records when each download state code was reported, for later reading
			// through getErrImpTiem.
			ad.img = ImageLoader.getByteArray(picUrl, new ImgDownListener() {
				@Override
				public void onAdStatusChange(int stateCode) {
					if (mErrImpTime.length > stateCode) {
						mErrImpTime[stateCode] = System.currentTimeMillis();
					}
				}
			});
			long dur_pic = System.currentTimeMillis() - start_pic;
			LogUtils.i("end call ImageLoader.getByteArray() cast " + dur_pic);

			return ad.img != null && ad.img.length > 0;
		case 3:
			// 图文
			Ad.Mix mix = ad.mix;
			InputStream inputStream = null;
			try{
				mix.icon = ImageLoader.getByteArray(mix.imgurl, new ImgDownListener() {
					@Override
					public void onAdStatusChange(int stateCode) {
						if (mErrImpTime.length > stateCode) {
							mErrImpTime[stateCode] = System.currentTimeMillis();
						}
					}
				});
				if(TextUtils.isEmpty(mix.acimgurl)){
					// 交互类型3及以上使用ac_1图片
					int type = ad.interaction_type<3?ad.interaction_type:1;
					String str = String.format("nubia_ad/ac_%s.png",type);
					inputStream = getContext().getAssets().open(str);//读取本地图片
					if (inputStream != null) {
						byte[] finalMix = FileUtils.getByteFromStream(inputStream);
						mix.acicon = finalMix;
					}
				}else{
					byte[] bitmapFromNet1 = ImageLoader.getByteArray(mix.acimgurl, new ImgDownListener() {
						@Override
						public void onAdStatusChange(int stateCode) {
							if (mErrImpTime.length > stateCode) {
								mErrImpTime[stateCode] = System.currentTimeMillis();
							}
						}
					});
					mix.acicon = bitmapFromNet1;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
					FileUtils.close(inputStream);
			}
			// Success needs non-empty icon bytes and a non-empty title. acicon is not checked.
			return mix.icon != null && mix.icon.length > 0 && !TextUtils.isEmpty(mix.title);
		default:
			return false;
		}
	}

	@Override
	public boolean showView() {
		ViewGroup parent = (ViewGroup) getParent();
		boolean success = true;
		switch (ad.creative_type) {
		case 2:
		case 5:
			if (imageView == null) {
				LogUtils.i("imageView is null");
				imageView = new GifView(getContext());

				// Interstitial ads get a fixed 747×973 px box at the top, with 50 px rounded
				// corners clipped through the outline. Other ad types fill the parent.
				if (ad.ad_type == ConstantPool.AdType.INSERT.getType()){
					// 插屏样式
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setClipToOutline(true);
					imageView.setOutlineProvider(new ViewOutlineProvider() {
						@Override
						public void getOutline(View view, Outline outline) {
							outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 50);
						}
					});
					parent.addView(imageView, 0, new FrameLayout.LayoutParams(747, 973, Gravity.TOP));
				} else{
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					parent.addView(imageView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}

			byte[] arr = ad.img;
			// A null bitmap from adapterData is treated as a GIF, and the raw bytes go to GifView
			// at the w×h display size.
			Bitmap bitmap = ImageLoader.adapterData(imageView, arr);
			if (bitmap == null) {// gif
				imageView.setGifImageType(GifView.GifImageType.COVER);
				imageView.setShowDimension(w, h);
				imageView.setGifImage(arr);
				LogUtils.i("Gif图片");
			} else {// 常规图片
				LogUtils.i("常规图片");
				imageView.setImageBitmap(bitmap);
			}

			// The bytes are dropped once handed to the view. A second showView for the same ad
			// then passes null and returns false.
			ad.img = null;
			success = arr != null ;
			break;
		case 3:
			if (mixView == null) {
				mixView = new MixView(getContext());
				parent.addView(mixView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

			// showMix also clears the mix byte arrays after display, so a repeat call shows only
			// the text.
			success = mixView.showMix(ad.mix);
			break;
		case 6:
			//视频播放
			if (customVideoView == null) {
				LogUtils.i("customVideoView is null");
				customVideoView = new CustomVideoView(getContext());
				parent.addView(customVideoView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			if(TextUtils.isEmpty(ad.localVideoUrl)){
				success=false;
				break;
			}
			final File file = new File(ad.localVideoUrl);
			// The URI is built on every API level, so a FileProvider with authority
			// "<package>.fileProvider" must be declared even though only API 24 and above use it.
			Uri contentUri = FileProvider.getUriForFile(mContext,
					mContext.getPackageName() + ".fileProvider", file
			);
			LogUtils.i("contentUri:" + contentUri);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LogUtils.i("SDK_INT is Build.VERSION_CODES.N");
				customVideoView.setVideoURI(contentUri);
			} else {
				customVideoView.setVideoPath(ad.localVideoUrl);
			}
			customVideoView.start();
			customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					LogUtils.i("customVideoView ad.videoTime:" + ad.videoTime);
					mp.setVolume(0, 0);
					ad.videoTime = customVideoView.getDuration();
					if (mPrepareListen != null) {
						mPrepareListen.onPrepared(mp);
					}

					LogUtils.i("customVideoView ad.videoTime:" + ad.videoTime);
				}
			});
			customVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					customVideoView.stopPlayback();
					new Thread(new Runnable() {
						@Override public void run() {
							LogUtils.e("customVideoView onError delete file");
							file.delete();
						}
					}).start();

					return true;
				}
			});
			break;
		default:
			return false;
		}

		// Child views left from a creative of another type are hidden, not removed. The video
		// view's visibility is not changed here.
		if (imageView != null) {
			imageView.setVisibility(ad.creative_type == Ad.CRE_TYPE_IMAGE || ad.creative_type == Ad.CRE_TYPE_DEFAULT ? VISIBLE : INVISIBLE);
		}
		if (mixView != null) {
			mixView.setVisibility(ad.creative_type == Ad.CRE_TYPE_MIX ? VISIBLE : INVISIBLE);
		}
		// The parent is made visible even when success is false.
		parent.setVisibility(VISIBLE);

		return success;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (logo != null && !logo.isRecycled() && ad!=null && !ad.isCarousel) {
			logo.recycle();
			logo = null;
		}
		if (matrixLogo != null && !matrixLogo.isRecycled() && ad!=null && !ad.isCarousel) {
			matrixLogo.recycle();
			matrixLogo = null;
		}
		if (imageView != null && ad!=null && !ad.isCarousel) {
			imageView.free();
			imageView = null;
		}

		if (mixView != null && ad!=null && !ad.isCarousel) {
			mixView.recycle();
			mixView = null;
		}
		if (customVideoView != null && customVideoView.isPlaying()) {
			customVideoView.stopPlayback();
		}
	}

	@Override
	public RectF drawText(Canvas canvas, String text, int textSize,
			int margin, int padding, int gravity, boolean hasBG) {
		return drawText(canvas, text, textSize, margin, padding, gravity,
				hasBG, false);
	}

	@Override
	public RectF drawText(Canvas canvas, String text, int textSize,
			int margin, int padding, int gravity, boolean hasBG,
			boolean hideMargin) {
		mPaint.reset();
		RectF r1 = new RectF();
		Rect rect = new Rect();
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.getTextBounds(text, 0, text.length(), rect);

		switch (gravity & 0xf) {
		case Gravity.LEFT:
			r1.left = margin;
			r1.right = r1.left + rect.width() + 2 * padding;
			;
			break;
		case Gravity.RIGHT:
			r1.right = getMeasuredWidth() - margin;

			r1.left = r1.right - rect.width() - 2 * padding;
			;
			break;
		}
		switch (gravity & 0xf0) {
		case Gravity.TOP:
			r1.top = margin;
			r1.bottom = r1.top + rect.height() + 2 * padding;
			break;
		case Gravity.BOTTOM:
			r1.bottom = getHeight() - margin;

			r1.top = r1.bottom - rect.height() - 2 * padding;
			;
			break;
		}

		// The "×" text never gets a background and falls through to the other branches.
		if (hasBG && !"×".equals(text)) {
			// draw round rect
			mPaint.setColor(Color.parseColor("#66000000"));
			canvas.drawRoundRect(r1, 0.5f * textSize, 0.5f * textSize, mPaint);
			// draw text
			mPaint.setColor(Color.parseColor("#aaffffff"));
			mPaint.setStrokeWidth(3);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(text, r1.left + padding, r1.bottom - padding - 2,
					mPaint);
		} else {
            // This draws a fixed 27×14 dp badge at (margin, margin), ignoring gravity and the
            // measured text. Text is centred using baseline = centerY − (descent + ascent)/2.
            if (hideMargin){
                mPaint.setColor(Color.parseColor("#33000000"));
                r1.left = margin;
                r1.right = r1.left + Utils.dp2px(27);
                r1.top = margin;
                r1.bottom = r1.top + Utils.dp2px(14);
                canvas.drawRoundRect(r1, 0.1f * textSize, 0.1f * textSize, mPaint);
                mPaint.setColor(Color.parseColor("#ffffff"));
                mPaint.setTextAlign(Paint.Align.CENTER);
                float centerY = r1.centerY()  - (mPaint.descent() + mPaint.ascent()) / 2 ;
                canvas.drawText(text, r1.centerX(), centerY , mPaint);
            }else{
                // draw text
                // shadow
                mPaint.setShadowLayer(25, 0, 0, Color.GRAY);
                mPaint.setColor(Color.parseColor("#66000000"));
                mPaint.setStrokeWidth(4);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(text, r1.left + padding, r1.bottom - padding - 2,
                        mPaint);

                mPaint.setColor(Color.parseColor("#aaffffff"));
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(text, r1.left + padding, r1.bottom - padding - 2,
                        mPaint);

            }
		}

		// 更新响应区域
		RectF clickArea = DrawableUtils.getArea(this, r1, getSize(0.35));
		return clickArea;
	}

	@Override
	public void drawAdLogo(Canvas canvas, float scale) {
		if (logo == null) {
			if (ad == null){
				LogUtils.w("ad == null");
				return;
			}
			if (!Utils.getSp().getBoolean("lg_swh", true)) {
				LogUtils.w("logo switch  ==  false");
				return;
			}
		}

		if (logo != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			try {
				Bitmap newBM = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
				canvas.drawBitmap(newBM, getWidth() - newBM.getWidth(), getHeight()
						- newBM.getHeight(), null);

				if (matrixLogo != null && !matrixLogo.isRecycled()) {
					matrixLogo.recycle();
				}
				matrixLogo = newBM;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.w("展示Logo失败");
			}
			
		}
	}

	@Override
	public RectF drawAdProccess(Canvas canvas, String text, int textSize,
			int margin, int padding, int gravity, int progress) {
		int radius = Utils.dp2px(15);
		int w = Utils.dp2px(2);
		mPaint.setTextSize(textSize);

		int x = 0;
		int y = 0;
		switch (gravity & 0xf) {
		case Gravity.LEFT:
			x = margin + radius;
			mArcRectF.left = x - radius - w;
			mArcRectF.right = x + radius + w;
			break;
		case Gravity.RIGHT:
			x = getMeasuredWidth() - margin - radius;
			mArcRectF.right = x + radius + w / 2;
			mArcRectF.left = x - radius - w / 2;
			break;
		}
		switch (gravity & 0xf0) {
		case Gravity.TOP:
			y = margin + radius;
			mArcRectF.top = y - radius - w / 2;
			mArcRectF.bottom = y + radius + w / 2;
			break;
		case Gravity.BOTTOM:
			y = getHeight() - margin - radius;
			mArcRectF.bottom = y + radius + w;
			mArcRectF.top = y - radius - w;
			break;
		}

		mPaint.setAntiAlias(true);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99000000"));
		canvas.drawCircle(x, y, radius + 1, mPaint);

		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The extra padding moves the baseline down below the true vertical centre.
		float baseY = y - (mPaint.descent() + mPaint.ascent()) / 2 + padding;
		canvas.drawText(text, x, baseY, mPaint);

		mPaint.setColor(Color.parseColor("#f25252"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(w);
		// The sweep uses integer math and runs counter-clockwise from the top. Progress 25 gives
		// −90°, and progress 33 gives −11880/100 = −118°.
		canvas.drawArc(mArcRectF, -90, -360 * progress / 100, false, mPaint);

		// 更新响应区域
		RectF clickArea = DrawableUtils.getArea(this, mArcRectF, getSize(0.35));
		return clickArea;
	}

	@Override
	public RectF drawInsertClose(Canvas canvas, String text, int textSize,
			int margin, int padding, int gravity) {

		int radius = Utils.dp2px(12);
		int w = Utils.dp2px(1);
		mPaint.setTextSize(textSize);

		int x = 0;
		int y = 0;

		switch (gravity & 0xf) {
			case Gravity.LEFT:
				x = margin + radius;
				mCloseArcRectF.left = x - radius - w  ;
				mCloseArcRectF.right = x + radius + w  ;
				break;
			case Gravity.RIGHT:
				x = getMeasuredWidth() - margin - radius;
				mCloseArcRectF.right = x + radius + w / 2;
				mCloseArcRectF.left = x - radius - w / 2;
				break;
			case Gravity.CENTER_HORIZONTAL:
				x =  getMeasuredWidth() / 2;
				mCloseArcRectF.right = x + radius + w ;
				mCloseArcRectF.left = x - radius - w ;
				break;
		}
		switch (gravity & 0xf0) {
			case Gravity.TOP:
				y = margin + radius;
				mCloseArcRectF.top = y - radius - w / 2;
				mCloseArcRectF.bottom = y + radius + w / 2;
				break;
			case Gravity.BOTTOM:
				y = getHeight() - margin - radius;
				mCloseArcRectF.bottom = y + radius + w ;
				mCloseArcRectF.top = y - radius - w ;
				break;
		}

		mPaint.setAntiAlias(true);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99000000"));
		canvas.drawCircle(x, y, radius + 1, mPaint);

		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float baseY = y - (mPaint.descent() + mPaint.ascent()) / 2 + padding;
		canvas.drawText(text, x, baseY, mPaint);


		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(w);
		canvas.drawArc(mCloseArcRectF, -90, -360 , false, mPaint);

		// 更新响应区域
		RectF clickArea = DrawableUtils.getArea(this, mCloseArcRectF, getSize(0.35));
		return clickArea;
	}

	@Override
	public RectF drawAdClick(Canvas canvas, String text, int textSize,
			int margin, int padding, boolean spen) {
		mPaint.reset();
		RectF r1 = new RectF();
		Rect rect = new Rect();
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		mPaint.getTextBounds(text, 0, text.length(), rect);
		if (spen) {
			r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
			r1.right = r1.left + rect.width() + 2 * padding;
			r1.bottom = getHeight() - margin - 340;
			LogUtils.w("r1.bottom1:"+r1.bottom);
			LogUtils.w("getHeight():"+getHeight());
			LogUtils.w("margin:"+margin);
			r1.top = r1.bottom - rect.height() - 2 * padding;
			LogUtils.w("bound.height():"+rect.height());
			LogUtils.w("2 * padding:"+2 * padding);
			LogUtils.w("r1.top1:"+r1.top);
		}else{
			r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
			r1.right = r1.left + rect.width() + 2 * padding;
			r1.bottom = getHeight() - margin;
			LogUtils.w("r1.bottom2:"+r1.bottom);
			LogUtils.w("getHeight()2:"+getHeight());
			LogUtils.w("margin2:"+margin);
			r1.top = r1.bottom - rect.height() - 2 * padding;
			LogUtils.w("bound.height()2:"+rect.height());
			LogUtils.w("2 * padding2:"+2 * padding);
			LogUtils.w("r1.top2:"+r1.top);
		}
		

		mPaint.setAntiAlias(true);

		// draw round rect
		float radius = 1.5f * textSize;

		mPaint.setColor(Color.parseColor("#8e8e8e"));
		mPaint.setStyle(Paint.Style.STROKE);
		
		mPaint.setStrokeWidth(2);
		// The grey stroke is drawn before the dark fill of the same shape, so the fill covers the
		// inner half of the stroke.
		canvas.drawRoundRect(r1, radius, radius, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99000000"));
		canvas.drawRoundRect(r1, radius, radius, mPaint);

		// draw text
		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		float dy = r1.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
		float x = r1.centerX();
		float ascent = mPaint.ascent();
		float descent = mPaint.descent();

		canvas.drawText(text, x, dy, mPaint);

		// 更新响应区域
		RectF clickArea = DrawableUtils.getArea(this, r1, getSize(0.35));
		return clickArea;
	}

	@Override
    public RectF drawAdShake(Canvas canvas, String text, int textSize,
							 int margin, int padding, boolean spen, int width, int height) {
        mPaint.reset();
        RectF r1 = new RectF();
		RectF r0 = new RectF();
		// movie is shared with drawAdSlide and is decoded again when the other method loaded it
		// last.
		if(movie==null || !"shake.gif".equals(movieName)) {
			movieName = "shake.gif";
			movie = null;
			try {
				movie = Movie.decodeStream(getContext().getAssets().open("shake.gif"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(movie==null){
			return drawAdClick(canvas,text,textSize,margin,padding,spen);
		}else{
			Rect rect = new Rect();
			mPaint.setTextSize(textSize);
			mPaint.setAntiAlias(true);
			mPaint.getTextBounds(text, 0, text.length(), rect);
			if (spen) {
				r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
				r1.right = r1.left + rect.width() + 2 * padding;
				r1.bottom = getHeight() - margin - 340;
				LogUtils.w("r1.bottom1:"+r1.bottom);
				LogUtils.w("getHeight():"+getHeight());
				LogUtils.w("margin:"+margin);
				r1.top = r1.bottom - rect.height() - 2 * padding;
				LogUtils.w("bound.height():"+rect.height());
				LogUtils.w("2 * padding:"+2 * padding);
				LogUtils.w("r1.top1:"+r1.top);
			}else{
				r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
				r1.right = r1.left + rect.width() + 2 * padding;
				r1.bottom = getHeight() - margin;
				LogUtils.w("r1.bottom2:"+r1.bottom);
				LogUtils.w("getHeight()2:"+getHeight());
				LogUtils.w("margin2:"+margin);
				r1.top = r1.bottom - rect.height() - 2 * padding;
				LogUtils.w("bound.height()2:"+rect.height());
				LogUtils.w("2 * padding2:"+2 * padding);
				LogUtils.w("r1.top2:"+r1.top);
			}
			int imgWidth = movie.width();
			int imgHeight = movie.height();

			if (spen) {
				r0.left = (getMeasuredWidth() - imgWidth)/2;
				r0.right = r0.left + imgWidth;
				r0.bottom = r1.top;
				LogUtils.w("r0.bottom1:"+r0.bottom);
				LogUtils.w("getHeight():"+getHeight());
				LogUtils.w("margin:"+margin);
				r0.top = r0.bottom - imgHeight;

				LogUtils.w("bound.height:"+rect.height());
				LogUtils.w("imgHeight:"+imgHeight);
				LogUtils.w("2 * padding:"+2 * padding);
				LogUtils.w("r0.top1:"+r0.top);
			}else{
				r0.left = (getMeasuredWidth() - imgWidth)/2;
				r0.right = r0.left + imgWidth;
				r0.bottom = r1.top;
				LogUtils.w("r0.bottom2:"+r0.bottom);
				LogUtils.w("getHeight()2:"+getHeight());
				LogUtils.w("margin2:"+margin);
				r0.top = r0.bottom - imgHeight;

				LogUtils.w("bound Height:"+rect.height());
				LogUtils.w("imgHeight:"+imgHeight);
				LogUtils.w("2 * padding2:"+2 * padding);
				LogUtils.w("r0.top2:"+r1.top);
			}

			long now = SystemClock.uptimeMillis();

			if (movieStart == 0) {   // first time
				movieStart = now;
			}

			if (movie != null) {
				int dur = movie.duration();  //获取gif的时间长度
				// The frame is the time since movieStart modulo the GIF length. For example, 2500
				// ms elapsed with a 1000 ms GIF shows the frame at 500 ms.
				int relTime = (int)((now - movieStart) % dur); //相对时间
				movie.setTime(relTime);
				movie.draw(canvas, r0.left, r0.top);
				// Requesting another draw keeps the animation moving for as long as the owner
				// keeps calling this from onDraw.
				invalidate();				//触发重绘以继续播放gif
			}


			mPaint.setAntiAlias(true);

			// draw round rect
			float radius = 1.5f * textSize;

			mPaint.setColor(Color.parseColor("#8e8e8e"));
			mPaint.setStyle(Paint.Style.STROKE);

			mPaint.setStrokeWidth(2);
			canvas.drawRoundRect(r1, radius, radius, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#99000000"));
			canvas.drawRoundRect(r1, radius, radius, mPaint);

			// draw text
			mPaint.setColor(Color.parseColor("#ffffff"));
			mPaint.setTextAlign(Paint.Align.CENTER);
			float dy = r1.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
			float x = r1.centerX();
			float ascent = mPaint.ascent();
			float descent = mPaint.descent();


			canvas.drawText(text, x, dy, mPaint);


			// 更新响应区域
			return DrawableUtils.getArea(this, r1, getSize(0.35));
		}
    }

	/**
	 * First frame time shared by both GIF methods. 0 means not started. Once set it is never
	 * reset, even when the other GIF is decoded.
	 */
	private long movieStart = 0;
	@Override
	public RectF drawAdSlide(Canvas canvas, String text, int textSize,
							 int margin, int padding, boolean spen, int width, int height) {
		mPaint.reset();
		RectF r1 = new RectF();
		RectF r0 = new RectF();
		if(movie == null || !"slide.gif".equals(movieName)){
			movieName = "slide.gif";
			movie = null;
			try {
				movie = Movie.decodeStream(getContext().getAssets().open("slide.gif"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(movie == null){
			return drawAdClick(canvas,text,textSize,margin,padding,spen);
		}else {
			Rect rect = new Rect();
			mPaint.setTextSize(textSize);
			mPaint.setAntiAlias(true);
			mPaint.getTextBounds(text, 0, text.length(), rect);
			if (spen) {
				r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
				r1.right = r1.left + rect.width() + 2 * padding;
				r1.bottom = getHeight() - margin - 340;
				LogUtils.w("r1.bottom1:"+r1.bottom);
				LogUtils.w("getHeight():"+getHeight());
				LogUtils.w("margin:"+margin);
				r1.top = r1.bottom - rect.height() - 2 * padding;
				LogUtils.w("bound.height():"+rect.height());
				LogUtils.w("2 * padding:"+2 * padding);
				LogUtils.w("r1.top1:"+r1.top);
			}else{
				r1.left = (getMeasuredWidth() - rect.width()) / 2 - padding;
				r1.right = r1.left + rect.width() + 2 * padding;
				r1.bottom = getHeight() - margin;
				LogUtils.w("r1.bottom2:"+r1.bottom);
				LogUtils.w("getHeight()2:"+getHeight());
				LogUtils.w("margin2:"+margin);
				r1.top = r1.bottom - rect.height() - 2 * padding;
				LogUtils.w("bound.height()2:"+rect.height());
				LogUtils.w("2 * padding2:"+2 * padding);
				LogUtils.w("r1.top2:"+r1.top);
			}
			int imgWidth = movie.width();
			int imgHeight = movie.height();

			if (spen) {
				r0.left = (getMeasuredWidth() - imgWidth)/2;
				r0.right = r0.left + imgWidth;
				r0.bottom = r1.top + 200;
				LogUtils.w("r0.bottom1:"+r0.bottom);
				LogUtils.w("getHeight():"+getHeight());
				LogUtils.w("margin:"+margin);
				r0.top = r0.bottom - imgHeight;

				LogUtils.w("bound.height:"+rect.height());
				LogUtils.w("imgHeight:"+imgHeight);
				LogUtils.w("2 * padding:"+2 * padding);
				LogUtils.w("r0.top1:"+r0.top);
			}else{
				r0.left = (getMeasuredWidth() - imgWidth)/2;
				r0.right = r0.left + imgWidth;
				r0.bottom = r1.top + 200;
				LogUtils.w("r0.bottom2:"+r0.bottom);
				LogUtils.w("getHeight()2:"+getHeight());
				LogUtils.w("margin2:"+margin);
				r0.top = r0.bottom - imgHeight;

				LogUtils.w("bound Height:"+rect.height());
				LogUtils.w("imgHeight:"+imgHeight);
				LogUtils.w("2 * padding2:"+2 * padding);
				LogUtils.w("r0.top2:"+r1.top);
			}

			//计算当前时间相对第一帧的时间
			long now = SystemClock.uptimeMillis();

			if (movieStart == 0) {   // first time
				movieStart = now;
			}

			if (movie != null) {
				int dur = movie.duration();  //获取gif的时间长度
				int relTime = (int)((now - movieStart) % dur); //相对时间
				movie.setTime(relTime);
				movie.draw(canvas, r0.left, r0.top);
				invalidate();				//触发重绘以继续播放gif
			}
			mPaint.setAntiAlias(true);

			// draw round rect
			float radius = 1.5f * textSize;

			mPaint.setColor(Color.parseColor("#8e8e8e"));
			mPaint.setStyle(Paint.Style.STROKE);

			mPaint.setStrokeWidth(2);
			canvas.drawRoundRect(r1, radius, radius, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#99000000"));
			canvas.drawRoundRect(r1, radius, radius, mPaint);

			// draw text
			mPaint.setColor(Color.parseColor("#ffffff"));
			mPaint.setTextAlign(Paint.Align.CENTER);
			float dy = r1.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
			float x = r1.centerX();
			float ascent = mPaint.ascent();
			float descent = mPaint.descent();


			canvas.drawText(text, x, dy, mPaint);


			// 更新响应区域
			return DrawableUtils.getArea(this, r1, getSize(0.35));
		}
	}

	@Override
	public void recycleView() {
		if (logo != null && !logo.isRecycled()) {
			logo.recycle();
			logo = null;
		}
		if (matrixLogo != null && !matrixLogo.isRecycled()) {
			matrixLogo.recycle();
			matrixLogo = null;
		}
		if (imageView != null) {
			imageView.free();
			imageView = null;
		}

		if (mixView != null) {
			mixView.recycle();
			mixView = null;
		}
		free();
	}
	
	@Override
	public void setPrepareListen(MediaPlayer.OnPreparedListener mPrepareListen) {
		this.mPrepareListen = mPrepareListen;
	}
	
	@Override
	public long[] getErrImpTiem() {
		return mErrImpTime;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(onDrawListener != null) {
            onDrawListener.onAdDraw(canvas);
        }
    }

	/**
	 * A non-static inner class, so its sizes scale from the outer w through getSize. The icon sits
	 * at the left, the action icon at the right, and the title and subtitle between them. init
	 * must create both icons before the texts, because the text layout rules refer to the icon
	 * ids.
	 */
	public class MixView extends RelativeLayout {
		private GifView icon;
		private GifView ac_icon;
		private TextView subtitle;
		private TextView title;

		public void recycle() {
			if (icon != null) {
				icon.free();
				icon = null;
			}
			if (ac_icon != null) {
				ac_icon.free();
				ac_icon = null;
			}
		}

		public MixView(Context context) {
			super(context);
			init();
		}

		private void init() {
			setBackgroundColor(Color.parseColor("#333333"));
			initIcon();
			initAcIcon();
			initTitle();
			initSubTitle();
		}

		private void initIcon() {
			icon = new GifView(getContext());
			// Each child gets an id from its hash code so RelativeLayout rules can refer to it.
			icon.setId(icon.hashCode());
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// For w = 1080 the icon side is (int)(1080·0.14·0.74) = 111 px, and its left margin is
			// 30 px.
			LayoutParams lp = new LayoutParams(getSize(0.74), getSize(0.74));
			lp.leftMargin = getSize(0.2);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			icon.setLayoutParams(lp);
			addView(icon, lp);
		}

		private void initAcIcon() {
			ac_icon = new GifView(getContext());
			ac_icon.setId(ac_icon.hashCode());
			ac_icon.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams lp = new LayoutParams(getSize(0.54), getSize(0.44));
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.rightMargin = getSize(0.54);
			ac_icon.setLayoutParams(lp);
			addView(ac_icon, lp);
		}

		private void initTitle() {
			title = new TextView(getContext());
			title.setId(title.hashCode());
			title.setIncludeFontPadding(false);
			title.setSingleLine();
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.24));
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getSize(0.28));
			lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
			lp.addRule(RelativeLayout.LEFT_OF, ac_icon.getId());
			lp.leftMargin = getSize(0.18);
			lp.rightMargin = getSize(0.40);
			title.setLayoutParams(lp);
			addView(title, lp);
		}

		private void initSubTitle() {
			subtitle = new TextView(getContext());
			subtitle.setId(subtitle.hashCode());
			subtitle.setIncludeFontPadding(false);
			subtitle.setGravity(Gravity.CENTER_VERTICAL);
			subtitle.setMaxLines(2);
			// Placeholder text until showMix sets mix.sub_title.
			subtitle.setText("副标题");
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(0.16));
			subtitle.setTextColor(Color.parseColor("#80FFFFFF"));
			// The white set last overrides the half-transparent colour until showMix applies
			// mix.text_color.
			subtitle.setTextColor(Color.WHITE);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, getSize(0.4));
			lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			lp.addRule(RelativeLayout.LEFT_OF, ac_icon.getId());
			lp.addRule(RelativeLayout.BELOW, title.getId());
			lp.topMargin = getSize(0.1);
			lp.leftMargin = getSize(0.18);
			lp.rightMargin = getSize(0.40);
			subtitle.setLayoutParams(lp);
			addView(subtitle, lp);
		}

		/**
		 * Colours are hex strings without '#'. The subtitle gets a 0x80 alpha prefix, so "ffffff"
		 * yields a title of #ffffff and a subtitle of #80ffffff. A bad value throws part way
		 * through, and colours applied before it stay. Any other exception returns false.
		 */
		public boolean showMix(Ad.Mix mix) {
			try {
				title.setText(mix.title);
				subtitle.setText(mix.sub_title);
                try{
                    title.setTextColor(Color.parseColor("#" + mix.text_color));
                    subtitle.setTextColor(Color.parseColor("#80" + mix.text_color));
                    setBackgroundColor(Color.parseColor("#" + mix.bg_color));
                } catch (Exception e) {
                    LogUtils.w("服务器给的图文中，颜色字段格式不对");
                }

				if (mix.icon != null && mix.icon.length!=0) {
					Bitmap bitmap = ImageLoader.adapterData(icon, mix.icon);

					if (bitmap != null) {
						// Static icons get rounded corners of getSize(0.08). GIF icons are
						// animated at the icon's full size.
						Bitmap bitmap2 = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.08));
						icon.setImageBitmap(bitmap2);
					} else {
						icon.setGifImageType(GifView.GifImageType.COVER);
						icon.setShowDimension(getSize(0.74), getSize(0.74));
						icon.showCover();
						icon.setGifImage(mix.icon);
						icon.showAnimation();
					}
					// Bytes are cleared after display, as showView does for single images.
					mix.icon = null;
				}
				if (mix.acicon != null && mix.acicon.length!=0) {
					Bitmap bitmap = ImageLoader.adapterData(ac_icon, mix.acicon);

					if (bitmap != null) {
						Bitmap bitmap2 = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.04));
						ac_icon.setImageBitmap(bitmap2);
					} else {
						ac_icon.setGifImageType(GifView.GifImageType.COVER);
						ac_icon.setShowDimension(getSize(0.54), getSize(0.44));
						ac_icon.setGifImage(mix.acicon);
					}
					mix.acicon = null;
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Each pass of the mix background also asks both text views to redraw.
			title.invalidate();
			subtitle.invalidate();
		}
	}

	/**
	 * Truncates w·0.14·a. For example, w = 720 and a = 0.35 give 35.28, which becomes 35.
	 */
	private int getSize(double a) {
		return (int)(w * 0.14 * a);
	}

	@Override
	public void reDraw() {
		// postInvalidate can be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void free(){}

	@Override
	public View getView() {
		return this;
	}
}
