package com.game.good.ecarte;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The table's surface. It holds the game's parts and maps PanelView's base coordinates (a layout
 * of 1920x904 in landscape, 1200x1626 in portrait) to the view: the table is scaled by
 * getRatioX/Y and centred in its area, and the anchors px/py (-1, 0, 1) of setPosition and
 * drawBitmap move a part to the left/top edge, the centre or the right/bottom edge of the room
 * left around the table.
 */
public class Main extends SurfaceView implements SurfaceHolder.Callback {
	static final int BASE_WIDTH_LANDSCAPE = 1920;
	static final int BASE_HEIGHT_LANDSCAPE = 904;
	static final int BASE_WIDTH_PORTRAIT = 1200;
	static final int BASE_HEIGHT_PORTRAIT = 1626;

	GeneralActivity context;
	GameSettings settings;
	GameEngine engine;
	BrainManager brain;
	GameLog log;
	GameSave save;
	GameStats stats;
	NetService net;
	NetOnlineServicePrivate onlinePrivate;
	PanelView vPanel;
	BitmapManager bmpManager;
	SoundManager soundManager;

	float ratioX = 1;
	float ratioY = 1;
	int areaWidth;
	int diffX;
	int diffY;
	int startX;
	int startY;
	Rect rect = new Rect();
	GestureDetector gesture;

	public Main(Context context, AttributeSet attrs){
		super(context, attrs);
		getHolder().addCallback(this);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public void onLongPress(MotionEvent e){
				synchronized(Main.this){
					vPanel.touchLongPress((int)e.getX(), (int)e.getY());
				}
			}
		});
	}

	void init(GeneralActivity activity, GameSettings settings){
		this.context = activity;
		this.settings = settings;
		engine = new GameEngine(this);
		brain = new BrainManager(this);
		log = new GameLog(activity);
		save = new GameSave(this);
		stats = new GameStats(activity);
		onlinePrivate = new NetOnlineServicePrivate(this);
		bmpManager = new BitmapManager(activity, settings);
		soundManager = new SoundManager(activity, settings);
		vPanel = new PanelView(this);
		vPanel.initComponent();
	}

	public void surfaceCreated(SurfaceHolder holder){
		vPanel.startThread();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		setSize(width, height);
	}

	public void surfaceDestroyed(SurfaceHolder holder){
		vPanel.stopThread();
	}

	// the ratio and offsets for a view of width x height (zoom settings), and the table's positions
	// for the orientation that the view is in now (a turn of the device keeps the activity)
	void setSize(int width, int height){
		vPanel.initComponentPos();
		int baseWidth = BASE_WIDTH_LANDSCAPE;
		int baseHeight = BASE_HEIGHT_LANDSCAPE;
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			baseWidth = BASE_WIDTH_PORTRAIT;
			baseHeight = BASE_HEIGHT_PORTRAIT;
		}
		int zoom = settings.getZoom();
		int areaHeight = height;
		areaWidth = width;
		if(zoom == GameSettings.ZOOM_CUSTOM){
			areaWidth = width * settings.getZoomWidth() / 100;
			areaHeight = height * settings.getZoomHeight() / 100;
		}
		diffX = (width - areaWidth) / 2;
		diffY = (height - areaHeight) / 2;
		ratioX = (float)areaWidth / baseWidth;
		ratioY = (float)areaHeight / baseHeight;
		if(zoom == GameSettings.ZOOM_STRETCH1
			|| (zoom == GameSettings.ZOOM_CUSTOM && !settings.getZoomStretch())){
			ratioX = ratioY = Math.min(ratioX, ratioY);
		}else if(zoom == GameSettings.ZOOM_DISABLE){
			ratioX = ratioY = Math.min(1, Math.min(ratioX, ratioY));
		}
		startX = (int)(areaWidth - baseWidth * ratioX) / 2;
		startY = (int)(areaHeight - baseHeight * ratioY) / 2;
		vPanel.resize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		gesture.onTouchEvent(event);
		int x = (int)event.getX();
		int y = (int)event.getY();
		synchronized(this){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(!vPanel.clickNotification(x, y)){
					vPanel.clickEvent(x, y);
				}
				vPanel.drawView();
				break;
			case MotionEvent.ACTION_MOVE:
				vPanel.touchEventMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				vPanel.touchEventUp(x, y);
				break;
			}
		}
		return true;
	}

	int getOrientation(){
		return context.getResources().getConfiguration().orientation;
	}

	// the art comes in the base layout's size only, so the layout is always size 2
	int getSize(){
		return 2;
	}

	float getRate(){
		return 1;
	}

	float getRatioX(){
		return ratioX;
	}

	float getRatioY(){
		return ratioY;
	}

	int getAreaWidth(){
		return areaWidth;
	}

	int getStartPosX(){
		return startX;
	}

	int getStartPosY(){
		return startY;
	}

	int getDiffX(){
		return diffX;
	}

	int getDiffY(){
		return diffY;
	}

	int getDiffPosXWithoutRatio(float scale){
		return (int)(startX * scale);
	}

	int getDiffPosYWithoutRatio(float scale){
		return (int)(startY * scale);
	}

	void setPosition(DrawBitmap bmp, int x, int y){
		setPosition(bmp, x, y, 0, 0);
	}

	void setPosition(DrawBitmap bmp, int x, int y, float px, float py){
		setPositionWithoutRatio(bmp, (int)(x * ratioX), (int)(y * ratioY), px, py);
	}

	void setPositionWithoutRatio(DrawBitmap bmp, int x, int y){
		setPositionWithoutRatio(bmp, x, y, 0, 0);
	}

	void setPositionWithoutRatio(DrawBitmap bmp, int x, int y, float px, float py){
		bmp.setPos(x + getDiffPosXWithoutRatio(px), y + getDiffPosYWithoutRatio(py));
	}

	void drawBitmap(Canvas canvas, DrawBitmap bmp, int x, int y){
		drawBitmap(canvas, bmp, x, y, 0, 0);
	}

	void drawBitmap(Canvas canvas, DrawBitmap bmp, int x, int y, float px, float py){
		setPosition(bmp, x, y, px, py);
		drawBitmapWithoutRatio(canvas, bmp, bmp.getPosX(), bmp.getPosY());
	}

	void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y){
		drawBitmapResizeWithoutRatio(canvas, bmp, x, y, 1, 1);
	}

	// scaled by rateX, rateY about the bitmap's centre
	void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap bmp, int x, int y, float rateX, float rateY){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int left = diffX + startX + x + (int)(w * (1 - rateX) / 2);
		int top = diffY + startY + y + (int)(h * (1 - rateY) / 2);
		rect.set(left, top, left + (int)(w * rateX), top + (int)(h * rateY));
		canvas.drawBitmap(bmp.bitmap, null, rect, vPanel.paint);
	}

	// x from the area's left edge, y from the view's top
	void drawBitmapWithoutStart(Canvas canvas, DrawBitmap bmp, int x, int y){
		rect.set(diffX + x, y, diffX + x + bmp.getWidth(), y + bmp.getHeight());
		canvas.drawBitmap(bmp.bitmap, null, rect, vPanel.paint);
	}
}
