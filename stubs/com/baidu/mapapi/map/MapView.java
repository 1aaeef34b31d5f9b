/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. A renderer is not rebuilt:
 * this view draws a plain ground with the BaiduMap's overlays (lines in their colour and width, markers with
 * their picture) placed by a Mercator projection around the map's centre and zoom, and reports a tap as a
 * map click at the tapped point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private static final int GROUND_COLOR = 0xffe8efe1;
	private final BaiduMap m_baiduMap = new BaiduMap(this);
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return m_baiduMap;
	}

	/** The SDK's custom map style switch; the plain ground has no styles. */
	public static void setMapCustomEnable(boolean bEnable) {
	}

	/** The SDK draws on a surface that can be put above others; this view draws in the window itself. */
	public void setZOrderMediaOverlay(boolean bIsMediaOverlay) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		m_baiduMap.m_listOverlays.clear();
	}

	/** Pixels per degree of longitude at the map's zoom (256 pixels show the whole world at zoom 0). */
	private double scale() {
		return 256 * Math.pow(2, m_baiduMap.m_zoom) / 360.0;
	}

	private static double mercatorY(double dLatitude) {
		double dRad = Math.toRadians(Math.max(-85, Math.min(85, dLatitude)));
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + dRad / 2)));
	}

	private PointF toScreen(LatLng point) {
		LatLng center = m_baiduMap.m_center;
		double dScale = scale();
		float x = (float) (getWidth() / 2.0 + (point.longitude - center.longitude) * dScale);
		float y = (float) (getHeight() / 2.0 - (mercatorY(point.latitude) - mercatorY(center.latitude)) * dScale);
		return new PointF(x, y);
	}

	private LatLng fromScreen(float x, float y) {
		LatLng center = m_baiduMap.m_center;
		double dScale = scale();
		double dLongitude = center.longitude + (x - getWidth() / 2.0) / dScale;
		double dMercator = mercatorY(center.latitude) - (y - getHeight() / 2.0) / dScale;
		double dLatitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(dMercator))) - Math.PI / 2);
		return new LatLng(dLatitude, dLongitude);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND_COLOR);
		for (OverlayOptions options : m_baiduMap.m_listOverlays) {
			if (options instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) options;
				Path path = new Path();
				for (int i = 0; i < line.m_listPoints.size(); i++) {
					PointF p = toScreen(line.m_listPoints.get(i));
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				m_paint.setStyle(Paint.Style.STROKE);
				m_paint.setStrokeWidth(line.m_s32Width);
				m_paint.setColor(line.m_s32Color);
				canvas.drawPath(path, m_paint);
			} else if (options instanceof MarkerOptions) {
				MarkerOptions marker = (MarkerOptions) options;
				if (marker.m_position == null || marker.m_icon == null) {
					continue;
				}
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), marker.m_icon.m_s32ResId);
				if (bitmap == null) {
					continue;
				}
				PointF p = toScreen(marker.m_position);
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && m_baiduMap.m_onMapClickListener != null) {
			m_baiduMap.m_onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
		}
		return true;
	}
}
